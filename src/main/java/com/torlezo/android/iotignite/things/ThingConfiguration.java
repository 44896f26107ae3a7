package com.torlezo.android.iotignite.things;

import android.text.TextUtils;

import com.torlezo.android.iotignite.enumerations.ThresholdType;

/**
 * {@link ThingConfiguration} class provides class member variables to define possible configurations to be set
 * on specific related thing.
 */
public final class ThingConfiguration {

    /**
     * Special reading frequencies. 0 reads whenever data arrives, and -1 (the default) does not
     * read.
     */
    public static final int READING_WHEN_ARRIVE = 0;
    public static final int READING_DO_NOT_READ = -1;

    private long dataReadingFrequency = READING_DO_NOT_READ;
    private long dataThreshold = 0;
    private ThresholdType thresholdType = ThresholdType.PERCENTAGE;

    /**
     * 0 is the default when no timeout has been set.
     */
    private long offlineDataTimeout = 0;

    private String customConfiguration = null;

    /**
     * Defines data reading frequency of thing
     *
     * @param dataFreq Data reading rate of thing
     */
    public void setDataReadingFrequency(long dataFreq) {
        this.dataReadingFrequency = dataFreq;
    }

    /**
     * Returns data reading frequency of related thing
     *
     * @return value of data reading rate
     */
    public long getDataReadingFrequency() {
        return this.dataReadingFrequency;
    }

    /**
     * Define an absolute or percentage value for related thing`s data.
     *
     * @param threshold value of data threshold
     */
    public void setDataThreshold(long threshold) {
        this.dataThreshold = threshold;
    }

    /**
     * Returns value of data threshold
     *
     * @return value of data threshold
     */
    public long getDataThreshold() {
        return this.dataThreshold;
    }

    /**
     * Defines threshold type of data
     *
     * @param type Data threshold type
     */
    public void setThresholdType(ThresholdType type) {
        // Null is ignored, so the threshold type stays non-null as long as it is changed only
        // through this setter.
        if (null != type) {
            this.thresholdType = type;
        }
    }

    /**
     * Returns threshold type of related thing`s data
     *
     * @return threshold type of related thing`s data
     */
    public ThresholdType getThresholdType() {
        return this.thresholdType;
    }

    /**
     * Defines offline timeout value
     *
     * @param offlineDataTimeout Offline timeout value of thing
     */
    public void setOfflineDataTimeout(long offlineDataTimeout) {
        this.offlineDataTimeout = offlineDataTimeout;
    }

    /**
     * Returns value of Offline timeout value of related thing
     *
     * @return value of Offline timeout value of related thing
     */
    public long getOfflineDataTimeout() {
        return this.offlineDataTimeout;
    }

    /**
     * Returns custom configuration value of related thing
     *
     * @return custom configuration value of related thing
     */
    public String getCustomConfiguration() {
        return customConfiguration;
    }

    /**
     * Defines custom configuration string
     *
     * @param customConfiguration String value of custom configuration
     */
    public void setCustomConfiguration(String customConfiguration) {
        this.customConfiguration = customConfiguration;
    }

    /**
     * Only positive numeric fields take part, so 0 and -1 leave the result unchanged. Example:
     * frequency 10 and nothing else set gives 31 * (10 * 31) = 9610. Products are cast to int and
     * may wrap, which stays consistent with equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result;
        if (0 < dataReadingFrequency) {
            result = (int) (result * (dataReadingFrequency * prime));
        }
        if (0 < dataThreshold) {
            result = (int) (result * (dataThreshold * prime));
        }
        if (0 < offlineDataTimeout) {
            result = (int) (result * (offlineDataTimeout * prime));
        }
        if (thresholdType != null) {
            result *= thresholdType.getThresholdTypeAsString().hashCode() * prime;
        }
        if (customConfiguration != null) {
            result *= customConfiguration.hashCode() * prime;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {

        boolean state = false;

        // Identity still passes through the null and class checks. A true state then skips the
        // member comparison.
        if (this == obj) {
            state = true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        if (!state) state = checkMemberEquality(obj);
        return state;
    }

    /**
     * Compares every field and stops at the first mismatch. Any single difference makes the
     * configurations unequal.
     */
    private boolean checkMemberEquality(Object obj) {
        boolean state = true;

        ThingConfiguration other = (ThingConfiguration) obj;

        if (dataReadingFrequency != other.dataReadingFrequency) {
            state = false;
        } else if (dataThreshold != other.dataThreshold) {
            state = false;
        } else if (offlineDataTimeout != other.offlineDataTimeout) {
            state = false;
        } else if (!checkThresholdTypeEquality(other.getThresholdType())) {
            state = false;
        } else if (!TextUtils.equals(customConfiguration, other.getCustomConfiguration())) {
            state = false;
        }

        return state;
    }

    /**
     * Null-aware comparison. Two threshold types are equal when both are null, or when their
     * string forms match.
     */
    private boolean checkThresholdTypeEquality(ThresholdType other) {
        boolean state = true;
        if (thresholdType != other) {
            if (thresholdType == null && other != null) {
                state = false;
            } else if (other == null && thresholdType != null) {
                state = false;
            } else if (!TextUtils.equals(thresholdType.getThresholdTypeAsString(),
                    other.getThresholdTypeAsString())) {
                state = false;
            }
        }
        return state;
    }
}
