/*
 * Describes one firmware release record as Gson maps it from JSON: file, version, device family,
 * target models, a mandatory flag, a creation timestamp, an identifier and free-form metadata.
 * Each field is a plain property with a getter and setter, and nothing is parsed or checked, so
 * values hold exactly what the JSON gives.
 */
package com.evtarix.azync.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AzyncWelloOTA{

    /**
     * Kept as the raw create_ts string; nothing here parses it into a time.
     */
    @Expose
    @SerializedName("create_ts")
    String createdTimestamp;
    @Expose
    @SerializedName("firmware_file")
    String firmwareFile;
    /**
     * A primitive, so it reads false whenever the flag is absent from the JSON.
     */
    @Expose
    @SerializedName("mandatory")
    boolean mandatory;
    @Expose
    @SerializedName("device_family")
    String deviceFamily;
    @Expose
    @SerializedName("version")
    String version;
    @Expose
    @SerializedName("model")
    List<String> model;
    @Expose
    @SerializedName("ota_id")
    String otaId;
    /**
     * Typed as Object, so Gson builds generic maps, lists, strings, Double numbers or booleans
     * from whatever JSON sits under metadata.
     */
    @Expose
    @SerializedName("metadata")
    Object metadata;
    private String requestTag = getClass().getName();

    public String getRequestTag() {
        return requestTag;
    }

    public void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }

    public Object getMetadata() {
        return metadata;
    }

    public void setMetadata(Object metadata) {
        this.metadata = metadata;
    }

    public String getOtaId() {
        return otaId;
    }

    public void setOtaId(String otaId) {
        this.otaId = otaId;
    }

    public List<String> getModel() {
        return model;
    }

    public void setModel(List<String> model) {
        this.model = model;
    }

    public String getCreatedTimestamp() {

        return createdTimestamp;
    }

    public void setCreatedTimestamp(String createdTimestamp) {

        this.createdTimestamp = createdTimestamp;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFirmwareFile() {
        return firmwareFile;
    }

    public void setFirmwareFile(String firmwareFile) {
        this.firmwareFile = firmwareFile;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public String getDeviceFamily() {
        return deviceFamily;
    }

    public void setDeviceFamily(String deviceFamily) {
        this.deviceFamily = deviceFamily;
    }

    @Override
    public String toString() {
        return "AzyncWelloOTA{" +
                "firmwareFile='" + firmwareFile + '\'' +
                ", mandatory=" + mandatory +
                ", deviceFamily='" + deviceFamily + '\'' +
                ", version='" + version + '\'' +
                ", createdTimestamp='" + createdTimestamp + '\'' +
                ", model='" + model + '\'' +
                ", otaId='" + otaId + '\'' +
                ", metadata=" + metadata +
                '}';
    }
}
