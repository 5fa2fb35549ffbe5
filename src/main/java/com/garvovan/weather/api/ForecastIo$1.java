package com.garvovan.weather.api;

/**
 * Has no fields or methods and holds no state.
 */
class ForecastIo$1
{

}
