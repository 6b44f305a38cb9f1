/*
 * Records an unlocked feature code with a long date value as a Sugar ORM row; the feature code
 * column is declared unique.
 */
package dbmodel;

import com.orm.SugarRecord;
import com.orm.dsl.Unique;

public class FeatureUnlocked extends SugarRecord {
    @Unique
    public int featureCode;
    public long featureUnlockedDate;

    public FeatureUnlocked() {
    }

    public FeatureUnlocked(int featureCode, long featureUnlockedDate) {
        this.featureCode = featureCode;
        this.featureUnlockedDate = featureUnlockedDate;
    }
}
