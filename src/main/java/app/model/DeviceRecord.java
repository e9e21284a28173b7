/*
 * Plain record of a device with brand, model, MAC address, activation date and lock flag. Two
 * records are equal when their ids match, so id must not be null for equals or hashCode.
 */
package app.model;

import java.util.Date;

public class DeviceRecord {

    public String id;
    public String brand;
    public String model;
    public String macAddress;
    public Date activatedAt;
    public boolean locked;

    public DeviceRecord(String id, String brand, String model, String macAddress, Date activatedAt, boolean locked) {
        this.id = id;
        this.brand = brand;
        this.model = model;
        this.macAddress = macAddress;
        this.activatedAt = activatedAt;
        this.locked = locked;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceRecord && ((DeviceRecord) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
