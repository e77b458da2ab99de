/*
 * Shows the activity_contract_two layout and does nothing else.
 */
package com.renlarex.steward;

import android.os.Bundle;

public class ContractTwoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract_two);
	}
}
