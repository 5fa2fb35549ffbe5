package com.garvovan.weather.iab;

/**
 * Billing could not be set up; holds the billing response code that said so.
 */
public class BillingErrorResult {
	private final int response;

	public BillingErrorResult(int response) {
		this.response = response;
	}
}
