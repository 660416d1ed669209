/*
 * Checks the ApiConfig parser on properties-style text. listenerAPIs_ lines become listener
 * entries, and APIConfigs_ lines become lists of named configs whose parameters give a class and a
 * value. A bad class name drops the config lists but keeps the listeners. Base64Decoder decodes
 * standard and URL-safe text and rejects bad characters.
 */
package com.eldato.android.config;

import static org.junit.Assert.*;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiConfigTest {

    private static AdConfig parse(String text) {
        return ApiConfig.parse(new ByteArrayInputStream(text.getBytes()));
    }

    @Test
    public void parsesListenersAndConfigLists() {
        // Traced: the value m|t|java.lang.String&3,n splits on the comma into configs m and n.
        // Config m has type t and one parameter of class String whose value 3 is read as an
        // Integer, and n has no type.
        AdConfig config = parse("listenerAPIs_a=x\nAPIConfigs_b=m|t|java.lang.String&3,n\n");
        assertEquals("x", config.getListeners().get("a"));
        List<ApiConfig> list = config.getApiConfigs().get("b").getItems();
        assertEquals(2, list.size());
        ApiConfig m = list.get(0);
        assertEquals("m", m.getName());
        assertEquals("t", m.getType());
        ApiParam p = (ApiParam) m.getItems().get(0);
        assertEquals(1, m.getItems().size());
        assertEquals(String.class, p.getClazz());
        assertEquals(Integer.valueOf(3), p.getValue());
        assertEquals("n", list.get(1).getName());
        assertNull(list.get(1).getType());
    }

    @Test
    public void badClassNameKeepsWhatWasRead() {
        AdConfig config = parse("listenerAPIs_a=x\nAPIConfigs_b=m|t|no.Such&3\n");
        assertEquals("x", config.getListeners().get("a"));
        assertNull(config.getApiConfigs());
    }

    @Test
    public void base64Decodes() {
        assertEquals("hi", new String(Base64Decoder.decode("aGk=", 0)));
        // In URL-safe mode "-" and "_" take the places of "+" and "/".
        assertArrayEquals(new byte[] { (byte) 0xfb, (byte) 0xff }, Base64Decoder.decode("-_8=", Base64.URL_SAFE));
        assertThrows(IllegalArgumentException.class, () -> Base64Decoder.decode("a$k=", 0));
    }
}
