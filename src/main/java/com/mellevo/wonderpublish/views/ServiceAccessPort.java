package com.mellevo.wonderpublish.views;

/**
 * One record of BackendAPIManager's service table: the service id, the base URL, and the query
 * keys the service requires or accepts.
 */
public class ServiceAccessPort {
    private final Integer serviceId;
    private final String baseURL;
    private final String[] requiredURLComps;
    private final String[] optionalURLComps;

    public ServiceAccessPort(Integer serviceId, String baseURL, String[] requiredURLComps, String[] optionalURLComps) {
        this.serviceId = serviceId;
        this.baseURL = baseURL;
        this.requiredURLComps = requiredURLComps;
        this.optionalURLComps = optionalURLComps;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public String[] getRequiredURLComps() {
        return requiredURLComps;
    }

    public String[] getOptionalURLComps() {
        return optionalURLComps;
    }
}
