/*
 * Holds one car type record as nine string fields and lets it pass between Android components as a
 * Parcelable. writeToParcel writes the fields in a fixed order. The Parcel constructor, reached
 * through CREATOR, reads them back in that same order, and the two sequences must stay aligned or
 * values land in the wrong fields. Every field is a plain string, so any numeric meaning is left
 * to callers. CarTypeDialog uses getSize as each cell's label.
 */
package net.wr.activity.user;

import android.os.Parcel;
import android.os.Parcelable;

public class CarTypeBean implements Parcelable{
    private String car_type;
    private String heigth;
    private String id;
    private String length;
    private String name_type;
    private String size;
    private String truck;
    private String volume;
    private String width;
    
    public String getCar_type() {
        return car_type;
    }
    public void setCar_type(String car_type) {
        this.car_type = car_type;
    }
    public String getHeigth() {
        return heigth;
    }
    public void setHeigth(String heigth) {
        this.heigth = heigth;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getLength() {
        return length;
    }
    public void setLength(String length) {
        this.length = length;
    }
    public String getName_type() {
        return name_type;
    }
    public void setName_type(String name_type) {
        this.name_type = name_type;
    }
    public String getSize() {
        return size;
    }
    public void setSize(String size) {
        this.size = size;
    }
    public String getTruck() {
        return truck;
    }
    public void setTruck(String truck) {
        this.truck = truck;
    }
    public String getVolume() {
        return volume;
    }
    public void setVolume(String volume) {
        this.volume = volume;
    }
    public String getWidth() {
        return width;
    }
    public void setWidth(String width) {
        this.width = width;
    }
    /**
     * Returns the same CREATOR instance that Android uses when it unparcels this type.
     */
    public static Parcelable.Creator<CarTypeBean> getCreator() {
        return CREATOR;
    }
    /**
     * Android finds this public static field by name to rebuild instances. createFromParcel
     * delegates to the Parcel constructor, and newArray only allocates an empty array of the
     * requested length.
     */
    public static final Parcelable.Creator<CarTypeBean> CREATOR = new Creator<CarTypeBean>() {
        @Override
        public CarTypeBean[] newArray(int size) {
            return new CarTypeBean[size];
        }

        @Override
        public CarTypeBean createFromParcel(Parcel source) {
            return new CarTypeBean(source);
        }
    };

    public CarTypeBean() {

    }

    /**
     * Reads in exactly the order writeToParcel writes, from car_type first to width last. A null
     * string written with writeString reads back as null.
     */
    public CarTypeBean(Parcel source) {
        this.car_type = source.readString();
        this.heigth = source.readString();
        this.id = source.readString();
        this.length = source.readString();
        this.name_type = source.readString();
        this.size = source.readString();
        this.truck = source.readString();
        this.volume = source.readString();
        this.width = source.readString();

    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel carries no special objects such as file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // To add a field, put it at the same position here and in the Parcel constructor.
        dest.writeString(car_type);
        dest.writeString(heigth);
        dest.writeString(id);
        dest.writeString(length);
        dest.writeString(name_type);
        dest.writeString(size);
        dest.writeString(truck);
        dest.writeString(volume);
        dest.writeString(width);
    }
    
    
}
