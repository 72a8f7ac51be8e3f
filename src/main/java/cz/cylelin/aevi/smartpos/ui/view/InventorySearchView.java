/*
 * A support SearchView whose query field is recoloured at construction, with white text and a
 * gray_140 hint. getEditText looks that field up by the search_src_text id inside the SearchView's
 * own layout and may return null, which the constructor checks before recolouring.
 */
package cz.cylelin.aevi.smartpos.ui.view;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.widget.EditText;

import cz.cylelin.aevi.smartpos.vf.cz.R;

public class InventorySearchView extends SearchView
{
  public InventorySearchView(Context context)
  {
    this(context, null);
  }

  public InventorySearchView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    EditText editText = getEditText();
    if (editText != null)
    {
      editText.setTextColor(getContext().getResources().getColor(R.color.white));
      editText.setHintTextColor(getContext().getResources().getColor(R.color.gray_140));
    }
  }

  public EditText getEditText()
  {
    return (EditText)findViewById(R.id.search_src_text);
  }
}
