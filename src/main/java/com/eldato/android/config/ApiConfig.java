/*
 * Reads a properties stream into an AdConfig. Keys containing listenerAPIs become a listener map,
 * and keys containing APIConfigs become named lists of ApiConfig entries. Each entry holds a name,
 * a type and typed parameters. Any exception stops parsing, and the config is returned with
 * whatever was set before the failure.
 */
package com.eldato.android.config;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ApiConfig {

    public final List getItems() {
        return items;
    }

    public final String getName() {
        return name;
    }

    public final String getType() {
        return type;
    }

    public static AdConfig parse(InputStream is) {
        AdConfig config = new AdConfig();
        Properties prop = new Properties();

        List<String> listenerkeys = new ArrayList<String>();
        List<String> confkeys = new ArrayList<String>();
        try {
            prop.load(is);

            // A key containing both substrings is collected into both lists.
            for (Object obj : prop.keySet()) {
                String key = (String) obj;
                if (key.contains("listenerAPIs")) {
                    listenerkeys.add(key);
                }

                if (key.contains("APIConfigs")) {
                    confkeys.add(key);
                }
            }

            if (listenerkeys.size() > 0) {
                // The maps are HashMaps, so sorting only fixes the order of puts: when two keys
                // share the same second segment, the later one in sorted order wins.
                Collections.sort(listenerkeys);
                Map<String, String> listenerMap = new HashMap<String, String>();
                for (String keyString : listenerkeys) {
                    String item = prop.getProperty(keyString);

                    // The map key is the segment after the first underscore. A key with no
                    // underscore throws, and the catch abandons the rest of the parse.
                    listenerMap.put(keyString.split("_")[1], item);
                }
                config.setListeners(listenerMap);
            }

            if (confkeys.size() > 0) {
                Collections.sort(confkeys);
                Map<String, ApiConfigList> apiListMap = new HashMap<String, ApiConfigList>();

                for (String keyString : confkeys) {
                    String item = prop.getProperty(keyString);

                    // For example, APIConfigs_banner=load|void|java.lang.String&0 stores, under
                    // banner, one entry named load, with type void and one ApiParam whose class is
                    // String and whose value is 0.
                    String[] amap = keyString.split("_");

                    String[] lists = item.split(",");
                    if (null != lists && lists.length > 0) {
                        ApiConfigList list = new ApiConfigList();
                        for (String itemString : lists) {
                            // Within an entry, fields are separated by a pipe: name, then type,
                            // then zero or more class&int parameter pairs.
                            String[] value = itemString.split("\\|");
                            int itemStringlen = value.length;
                            if (itemStringlen >= 2) {
                                ApiConfig ac = new ApiConfig();
                                ac.name = value[0];
                                ac.type = value[1];

                                ArrayList<ApiParam> items = new ArrayList<ApiParam>();
                                ac.items = items;

                                for (int t = 2; t < itemStringlen; t++) {
                                    String valueString = value[t];
                                    String[] vals = valueString.split("&");
                                    ApiParam param = new ApiParam();
                                    // An unknown class name or a non-integer value throws and
                                    // stops the whole parse, not just this entry.
                                    param.setClazz(Class.forName(vals[0]));
                                    param.setValue(Integer.valueOf(vals[1]));

                                    if (ac.items == null) {
                                        ac.items = new ArrayList<ApiParam>();
                                    }
                                    ac.items.add(param);
                                }
                                list.add(ac);
                            }else if(itemStringlen == 1){
                        	    ApiConfig ac = new ApiConfig();
                                ac.name = value[0];
                                list.add(ac);
                            }
                        }
                        apiListMap.put(amap[1], list);
                    }
                }
                config.setApiConfigs(apiListMap);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return config;
    }

    private List items;

    private String name;

    private String type;
}
