/*
 * Persists on/off switches for ten insurance coverage options in a private SharedPreferences file
 * named after the class. Each option has an is/set pair keyed by a fixed string. Every getter
 * defaults to true, so every option counts as enabled until it is turned off. Setters go through
 * save, which commits each change. There is no shared instance; each construction opens the same
 * file by name, so separate objects see the same values.
 */
package com.calbedor.dealers.util;

import android.content.Context;
import android.content.SharedPreferences;

public class InsuranceSp {

    /**
     * Opened once in the constructor; every key below is read from and written to this one file.
     */
    private SharedPreferences sp;

    public InsuranceSp(Context context) {
	sp = context.getSharedPreferences(InsuranceSp.class.getName(),
		Context.MODE_PRIVATE);
    }

    public boolean isLostEnable() {
	// The true default applies only while the key has never been written; after a false is saved
	// it stays false until set again.
	return sp.getBoolean("lostEnable", true);
    }

    public void setLostEnable(boolean lostEnable) {
	save("lostEnable", lostEnable);
    }

    public boolean isRobEnable() {
	return sp.getBoolean("robEnable", true);
    }

    public void setRobEnable(boolean robEnable) {
	save("robEnable", robEnable);
    }

    public boolean isNaturallossEnable() {
	return sp.getBoolean("naturallossEnable", true);
    }

    public void setNaturallossEnable(boolean naturallossEnable) {
	save("naturallossEnable", naturallossEnable);
    }

    public boolean isNondeductibleEnable() {
	return sp.getBoolean("nondeductibleEnable", true);
    }

    public void setNondeductibleEnable(boolean nondeductibleEnable) {
	save("nondeductibleEnable", nondeductibleEnable);
    }

    public boolean isNonehadliabilityEnable() {
	return sp.getBoolean("nonehadliabilityEnable", true);
    }

    public void setNonehadliabilityEnable(boolean nonehadliabilityEnable) {
	save("nonehadliabilityEnable", nonehadliabilityEnable);
    }

    public boolean isPassengerliabilityEnable() {
	return sp.getBoolean("passengerliabilityEnable", true);
    }

    public void setPassengerliabilityEnable(boolean passengerliabilityEnable) {
	save("passengerliabilityEnable", passengerliabilityEnable);
    }

    public boolean isWadingEnable() {
	return sp.getBoolean("wadingEnable", true);
    }

    public void setWadingEnable(boolean wadingEnable) {
	save("wadingEnable", wadingEnable);
    }

    public boolean isThirdpartEnable() {
	return sp.getBoolean("thirdpartEnable", true);
    }

    public void setThirdpartEnable(boolean thirdpartEnable) {
	save("thirdpartEnable", thirdpartEnable);
    }

    public boolean isGlassEnable() {
	return sp.getBoolean("glassEnable", true);
    }

    public void setGlassEnable(boolean glassEnable) {
	save("glassEnable", glassEnable);
    }

    public boolean isBodyscratchesEnable() {
	return sp.getBoolean("bodyscratchesEnable", true);
    }

    public void setBodyscratchesEnable(boolean bodyscratchesEnable) {
	save("bodyscratchesEnable", bodyscratchesEnable);
    }

    private void save(String key, boolean value) {
	SharedPreferences.Editor editor = sp.edit();
	editor.putBoolean(key, value);
	// commit writes synchronously, so a getter called right after a setter returns the new value.
	editor.commit();
    }

}
