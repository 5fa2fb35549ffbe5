package com.garvovan.weather.iab;

import java.util.List;

/**
 * The inventory billing setup found: the items the user owns.
 */
public class BillingSetupResult {
	private final List<String> ownedSkus;

	public BillingSetupResult(List<String> ownedSkus) {
		this.ownedSkus = ownedSkus;
	}

	public boolean isOwned(String sku) {
		return ownedSkus.contains(sku);
	}
}
