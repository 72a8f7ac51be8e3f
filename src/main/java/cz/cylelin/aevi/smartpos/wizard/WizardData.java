/*
 * Wraps an Android Bundle as a Parcelable key/value store for wizard state, with typed getters and
 * setters that pass straight through to the bundle. Each fragment gets its own nested WizardData,
 * created on first request by getFragmentData and stored in the parent bundle under the fragment's
 * class name, so one parent can be parceled and restored as a whole tree. Parceling writes the
 * bundle, and the CREATOR reads it back into a new instance.
 */
package cz.cylelin.aevi.smartpos.wizard;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

class WizardData implements Parcelable {

	protected final Bundle bundle;

	/**
	 * Rebuilds an instance from the bundle that writeToParcel wrote.
	 */
	public static final Creator<WizardData> CREATOR = new Creator<WizardData>() {
		@Override
		public WizardData createFromParcel( Parcel parcel ) {
			return new WizardData( parcel.readBundle() );
		}

		@Override
		public WizardData[] newArray( int i ) {
			return new WizardData[i];
		}
	};

	public WizardData() {
		this( new Bundle() );
	}

	WizardData( final Bundle intentBundle ) {
		bundle = intentBundle;
		// Bundle reads Parcelable values with its class loader, so setting this class's loader
		// lets nested WizardData entries be read back after parceling.
		bundle.setClassLoader( getClass().getClassLoader() );
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel parcel, int i ) {
		parcel.writeBundle( bundle );
	}

	/**
	 * Returns the child stored under the fragment's class name, creating and storing an empty one
	 * on the first call, so later calls for the same class return that stored child.
	 */
	public WizardData getFragmentData( Class<? extends WizardFragment> fragmentClass ) {
		WizardData data = bundle.getParcelable( fragmentClass.getName() );
		if ( data == null ) {
			data = new WizardData();
			bundle.putParcelable( fragmentClass.getName(), data );
		}
		return data;
	}

	/**
	 * Following Bundle, missing keys read as 0 here, false in getBoolean and null in the object
	 * getters.
	 */
	public int getInt( String key ) {
		return bundle.getInt( key );
	}

	public void putInt( String key, int value ) {
		bundle.putInt( key, value );
	}

	public <T extends Parcelable> T getParcelable( String key ) {
		return bundle.getParcelable( key );
	}

	public void putParcelable( String key, Parcelable value ) {
		bundle.putParcelable( key, value );
	}

	public Serializable getSerializable( String key ) {
		return bundle.getSerializable( key );
	}

	public void putSerializable( String key, Serializable serializable ) {
		bundle.putSerializable( key, serializable );
	}

	public String getString( String key ) {
		return bundle.getString( key );
	}

	void putString( String key, String value ) {
		bundle.putString( key, value );
	}

	public boolean getBoolean( String key ) {
		return bundle.getBoolean( key );
	}

	void putBoolean( String key, boolean value ) {
		bundle.putBoolean( key, value );
	}

	public String[] getStringArray( String key ) {
		return bundle.getStringArray( key );
	}

	public void putParcelableArray( String key, Parcelable[] value ) {
		bundle.putParcelableArray( key, value );
	}

	public Parcelable[] getParcelableArray( String key ) {
		return bundle.getParcelableArray( key );
	}

	public void putStringArray( String key, String[] value ) {
		bundle.putStringArray( key, value );
	}

	public boolean isEmpty() {
		return bundle.isEmpty();
	}

	@Override
	public String toString() {
		return "WizardData{" + bundle + "}";
	}
}
