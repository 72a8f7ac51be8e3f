/*
 * Holds the text, position, width and padding that a StateLayoutFragment applies, and writes them
 * to a Parcel so they survive being passed through a Bundle. StateLayoutModelCreator rebuilds the
 * model by reading the same fields back.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import android.os.Parcel;
import android.os.Parcelable;

import cz.cylelin.aevi.smartpos.util.StringUtils;

/**
 * Data set which layout fragment.
 */
class StateLayoutModel implements Parcelable {

  public static final Creator<StateLayoutModel> CREATOR = new StateLayoutModelCreator();

  CharSequence text;

  CharSequence getText() {
    return text;
  }

  void setLeft(int left) {
    this.left = left;
  }

  int left;

  void setText(CharSequence text) {
    this.text = text;
  }

  int getLeft() {
    return left;
  }

  void setTop(int top) {
    this.top = top;
  }

  int top;

  int getTop() {
    return top;
  }

  void setWidth(int width) {
    this.width = width;
  }

  int width;

  int getWidth() {
    return width;
  }

  public void setPaddingLeft(int paddingLeft) {
    this.paddingLeft = paddingLeft;
  }

  public int getPaddingLeft() {
    return paddingLeft;
  }

  /**
   * Left and top padding default to 8 and right padding defaults to 0, so a model built without
   * setters still carries these values into the parcel.
   */
  int paddingLeft = 8;

  public void setPaddingTop(int paddingTop) {
    this.paddingTop = paddingTop;
  }

  public int getPaddingTop() {
    return paddingTop;
  }

  int paddingTop = 8;

  public void setPaddingRight(int paddingRight) {
    this.paddingRight = paddingRight;
  }

  public int getPaddingRight() {
    return paddingRight;
  }

  int paddingRight;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This write order is the contract with StateLayoutModelCreator.readModel, so adding or
    // reordering a field needs the same change there.
    dest.writeString(StringUtils.toStringSafe(text, true));
    dest.writeInt(left);
    dest.writeInt(top);
    dest.writeInt(width);
    dest.writeInt(paddingLeft);
    dest.writeInt(paddingTop);
    dest.writeInt(paddingRight);
  }
}
