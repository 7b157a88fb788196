/*
 * Carries two strings across Android Parcels. writeToParcel packs them as a two-element string
 * array, and CREATOR rebuilds a pair through the Parcel constructor, which reads that array back
 * in the same order.
 */
package app.store;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelablePair implements Parcelable{
	public String first;
	public String second;
	
	public ParcelablePair(String first, String second) {
		this.first = first;
		this.second = second;
	}
	
	public String getFirst() {
		return first;
	}
	public String getSecond() {
		return second;
	}
	
	/**
	 * Returns 0 because no file descriptors are written.
	 */
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeStringArray(new String[] {this.first,
		                                        this.second});	
	}
	public void setFirst(String assetId) {
		this.first=assetId;
		
	}
	public void setSecond(String types) {
		this.second=types;
		
	}
	
public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        
		public ParcelablePair createFromParcel(Parcel in) {
            return new ParcelablePair(in); 
        }

        public ParcelablePair[] newArray(int size) {
            return new ParcelablePair[size];
        }
    };

    /**
     * Must mirror writeToParcel: index 0 becomes first and index 1 becomes second, so reordering
     * the write would swap the fields.
     */
    public ParcelablePair(Parcel in) {
        String[] values = new String[2];
        in.readStringArray(values);
        this.first = values[0];
        this.second= values[1];
    }
}
