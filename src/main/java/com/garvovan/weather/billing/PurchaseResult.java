/*
 * Holds the three onActivityResult arguments so BaseBillingActivity can queue them and replay them
 * to the billing service once it is ready.
 */
package com.garvovan.weather.billing;

import android.content.Intent;

class PurchaseResult{

	private int requestCode;
	private int resultCode;
	private Intent data;

	public PurchaseResult(int requestCode, int resultCode, Intent data){
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public int getResultCode() {
		return resultCode;
	}

	public Intent getData() {
		return data;
	}
}
