/*
 * Checks what JsonConverter writes for a status map, and that TypeToken equality holds for a
 * generic type.
 */
package com.welnerio.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.welnerio.json.core.JsonConverter;
import com.welnerio.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class JsonTest {
    /**
     * Exists only so that its generic type List<String> can be read by reflection.
     */
    List<String> names;

    @Test
    public void toJsonWritesTheStatusMapAsTripTrackerReportsIt() {
        Map<String, Object> status = new HashMap<>();
        status.put("driveStatus", 1L);
        // A Long value is written as 1, with no decimal point.
        assertEquals("{\"driveStatus\":1}", new JsonConverter().toJson(status));
    }

    @Test
    public void typeTokensOfEqualTypesAreEqual() throws Exception {
        Type listOfString = JsonTest.class.getDeclaredField("names").getGenericType();
        TypeToken token = TypeToken.of(listOfString);

        assertEquals(List.class, token.getRawType());
        assertEquals("java.util.List<java.lang.String>", token.toString());
        assertEquals(token, TypeToken.of(listOfString));
        assertEquals(token.hashCode(), TypeToken.of(listOfString).hashCode());
        // A token of the raw List differs from one of List<String>, so equality compares the full
        // type and not only the raw class.
        assertNotEquals(token, TypeToken.of(List.class));
    }
}
