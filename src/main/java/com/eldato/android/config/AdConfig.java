package com.eldato.android.config;

import java.util.Map;

/**
 * What ApiConfig.parse read: listener names and API config lists, each by its key's segment.
 */
public class AdConfig {

    private Map<String, String> listeners;

    private Map<String, ApiConfigList> apiConfigs;

    public Map<String, String> getListeners() {
        return listeners;
    }

    public void setListeners(Map<String, String> listeners) {
        this.listeners = listeners;
    }

    public Map<String, ApiConfigList> getApiConfigs() {
        return apiConfigs;
    }

    public void setApiConfigs(Map<String, ApiConfigList> apiConfigs) {
        this.apiConfigs = apiConfigs;
    }
}
