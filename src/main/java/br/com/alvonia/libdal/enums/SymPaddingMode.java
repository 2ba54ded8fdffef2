/*
 * Names the two symmetric padding modes and makes them Parcelable, so a mode can be passed inside
 * an Android Parcel.
 */
package br.com.alvonia.libdal.enums;

import android.os.Parcel;
import android.os.Parcelable;

public enum SymPaddingMode implements Parcelable {
  NO_PADDING(0),
  PKCS7_PADDING(1);
  int mode;

  SymPaddingMode(int mode) {
    this.mode = mode;
  }

  public int getMode() {
    return mode;
  }


  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    // Writes the constant name rather than mode, so the reader must resolve it by name through
    // valueOf.
    parcel.writeString(name());
  }

  public static final Creator<SymPaddingMode> CREATOR = new Creator<SymPaddingMode>() {
    @Override
    public SymPaddingMode createFromParcel(Parcel parcel) {
      // valueOf throws IllegalArgumentException if the string matches no constant name.
      return SymPaddingMode.valueOf(parcel.readString());
    }

    @Override
    public SymPaddingMode[] newArray(int i) {
      return new SymPaddingMode[i];
    }
  };
}
