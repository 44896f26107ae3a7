/*
 * Checks rules of the library's value types: length limits per constraint, name lookups of the
 * enumerations and their fallbacks, equality of ThingConfiguration, and parcel round trips of
 * ThingData and ThingActionData.
 */
package com.torlezo.android.iotignite.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.torlezo.android.iotignite.enumerations.Constraints;
import com.torlezo.android.iotignite.enumerations.NodeType;
import com.torlezo.android.iotignite.enumerations.ThingCategory;
import com.torlezo.android.iotignite.enumerations.ThingDataType;
import com.torlezo.android.iotignite.enumerations.ThresholdType;
import com.torlezo.android.iotignite.things.ThingActionData;
import com.torlezo.android.iotignite.things.ThingConfiguration;
import com.torlezo.android.iotignite.things.ThingData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Builds a string of length x characters: new char[length] holds only NUL characters, each
     * replaced by x, so repeat(3) is xxx.
     */
    private static String repeat(int length) {
        return new String(new char[length]).replace('\0', 'x');
    }

    @Test
    public void constraintLimitsAreInclusiveAndOnlyForKnownConstraints() {
        // Limits are inclusive: 72 characters pass for a node ID and 73 fail for a thing ID.
        assertTrue(ConstraintHandler.checkMaxLimit(repeat(72), Constraints.NODE_ID));
        assertFalse(ConstraintHandler.checkMaxLimit(repeat(73), Constraints.THING_ID));
        // 80 characters pass for a vendor and 81 fail for a thing type.
        assertTrue(ConstraintHandler.checkMaxLimit(repeat(80), Constraints.VENDOR));
        assertFalse(ConstraintHandler.checkMaxLimit(repeat(81), Constraints.THING_TYPE));
        // An empty string fails even though it is under the limit, and a null constraint fails
        // too.
        assertFalse(ConstraintHandler.checkMaxLimit("", Constraints.NODE_ID));
        assertFalse(ConstraintHandler.checkMaxLimit("x", null));
        // checkCase is expected to match Node with NODE and to fail on an empty string.
        assertTrue(ConstraintHandler.checkCase("Node", "NODE"));
        assertFalse(ConstraintHandler.checkCase("Node", ""));
    }

    @Test
    public void enumLookupsMatchExactlyAndFallBack() {
        // Node types match their display strings exactly; a lower-case spelling falls back to
        // GENERIC.
        assertEquals(NodeType.RASPBERRY_PI_3, NodeType.getNodeType("Raspberry-Pi-3"));
        assertEquals(NodeType.ARDUINO_YUN, NodeType.getNodeType("Arduino-Yun"));
        assertEquals(NodeType.GENERIC, NodeType.getNodeType("raspberry-pi-3"));
        assertEquals(ThingCategory.BUILTIN, ThingCategory.getThingCategory("Built-In"));
        // Category lookups fall back to UNDEFINED for an unknown string.
        assertEquals(ThingCategory.UNDEFINED, ThingCategory.getThingCategory("Internal"));
        assertEquals(ThingDataType.LOCATION, ThingDataType.getDataTypeByString("LOCATION"));
        // FLOAT is the data type fallback, for a lower-case name and for null alike.
        assertEquals(ThingDataType.FLOAT, ThingDataType.getDataTypeByString("integer"));
        assertEquals(ThingDataType.FLOAT, ThingDataType.getDataTypeByString(null));
        // Threshold types match lower-case strings only; Quantity falls back to UNDEFINED.
        assertEquals(ThresholdType.QUANTITY, ThresholdType.getThresholdType("quantity"));
        assertEquals(ThresholdType.UNDEFINED, ThresholdType.getThresholdType("Quantity"));
    }

    @Test
    public void configurationsAreEqualOnlyWithEveryValueEqual() {
        ThingConfiguration a = new ThingConfiguration();
        ThingConfiguration b = new ThingConfiguration();
        assertEquals(a, b);
        a.setDataReadingFrequency(1000);
        b.setDataReadingFrequency(1000);
        a.setCustomConfiguration("custom");
        b.setCustomConfiguration("custom");
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        // Only the threshold type now differs, so equals must compare it.
        b.setThresholdType(ThresholdType.QUANTITY);
        assertNotEquals(a, b);
        b.setThresholdType(ThresholdType.PERCENTAGE);
        b.setOfflineDataTimeout(5);
        assertNotEquals(a, b);
        b.setOfflineDataTimeout(0);
        b.setCustomConfiguration(null);
        assertNotEquals(a, b);
        // Comparing with null or with another type must give false rather than throw.
        assertNotEquals(a, null);
        assertNotEquals(a, "custom");
    }

    @Test
    public void thingDataAndActionDataSurviveAParcel() {
        Parcel parcel = Parcel.obtain();
        new ThingData(7L, Arrays.asList("a", "b"), 2).writeToParcel(parcel, 0);
        new ThingActionData("on").writeToParcel(parcel, 0);
        // A null message must survive the parcel as null.
        new ThingActionData(null).writeToParcel(parcel, 0);
        // Rewinds so the three objects are read back in the order they were written.
        parcel.setDataPosition(0);

        ThingData data = ThingData.CREATOR.createFromParcel(parcel);
        assertEquals(7L, data.getDataTime());
        assertEquals(Arrays.asList("a", "b"), data.getDataList());
        assertEquals(2, data.getDataAccuracy());
        assertEquals("on", ThingActionData.CREATOR.createFromParcel(parcel).getMessage());
        assertNull(ThingActionData.CREATOR.createFromParcel(parcel).getMessage());
        parcel.recycle();
    }
}
