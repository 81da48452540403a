/*
 * Button configuration for a purchase product whose label is passed through
 * PurchaseHelper.replacePurchasesInfo each time it is read, while the stored label stays
 * unchanged.
 */
package com.solrafen.norranex.config.controls;

import com.solrafen.norranex.config.iap.PurchaseHelper;

public class SubscriptionButton extends NorranexButton {
	private String productId;


	public SubscriptionButton(NorranexButton ctrl) {
		super(ctrl);
	}

	@Override
	public String getLabel() {
		return PurchaseHelper.replacePurchasesInfo(super.getLabel());
	}

	public String getProductId() {
		return this.productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}
}
