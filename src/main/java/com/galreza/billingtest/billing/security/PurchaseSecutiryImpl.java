/*
 * One shared instance provides purchase verification and nonce removal.
 */
package com.galreza.billingtest.billing.security;

/**
 * Stub that performs no purchase verification.
 */
public class PurchaseSecutiryImpl {

	public static PurchaseSecutiryImpl INSTANCE = new PurchaseSecutiryImpl();	
	
	private PurchaseSecutiryImpl() {
    }

	public String[] verifyPurchase(String signedData, String signature)
	{
		// Gives back an empty array whatever the input, so no purchase is reported as verified.
		return new String[0];
	}
	
	public void removeNonce(long mNonce)
	{	
	}

}
