package dbmodel;

import c.c.e_2;
import c.c.f.f_2;

public class FeatureUnlocked extends e_2 {
    /**
     * A date of 0 here means the no-argument constructor was used without setting it.
     */
    @f_2
    public int featureCode;
    public long featureUnlockedDate;

    public FeatureUnlocked() {
    }

    public FeatureUnlocked(int featureCode, long featureUnlockedDate) {
        this.featureCode = featureCode;
        this.featureUnlockedDate = featureUnlockedDate;
    }
}
