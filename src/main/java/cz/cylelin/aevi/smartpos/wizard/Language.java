/*
 * Parcelable pair of a display name and a language code, whose toString yields the name.
 */
package cz.cylelin.aevi.smartpos.wizard;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holder for a language. Contains both the display name and the code.
 */
class Language implements Parcelable
{

	private final String name;

	private final String code;

	public Language( String name, String code )
	{
		this.name = name;
		this.code = code;
	}

	public String getCode()
	{
		return code;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public String toString()
	{
		return name;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		// Writes the name first, then the code; createFromParcel reads them in the same order.
		dest.writeString( name );
		dest.writeString( code );
	}

	public static final Parcelable.Creator< Language > CREATOR = new Parcelable.Creator< Language >()
	{
		@Override
		public Language createFromParcel( Parcel in )
		{
			// Java evaluates arguments left to right, so the first readString fills name and the
			// second fills code.
			return new Language( in.readString(), in.readString() );
		}

		@Override
		public Language[] newArray( int size )
		{
			return new Language[ size ];
		}
	};

}
