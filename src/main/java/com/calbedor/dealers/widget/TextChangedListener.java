/*
 * An abstract TextWatcher whose before-change and during-change callbacks do nothing, so an
 * anonymous subclass only has to supply afterTextChanged.
 */
package com.calbedor.dealers.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher的空实现，子类只需实现afterTextChanged
 */
public abstract class TextChangedListener implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public abstract void afterTextChanged(Editable s);
}
