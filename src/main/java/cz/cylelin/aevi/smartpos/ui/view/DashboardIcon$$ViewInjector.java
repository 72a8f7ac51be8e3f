/*
 * Binds DashboardIcon's image and label children, found through a Views.Finder, throwing
 * IllegalStateException when either id is missing; reset clears both.
 */
package cz.cylelin.aevi.smartpos.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.vf.cz.R;

public class DashboardIcon$$ViewInjector
{
  public static void inject(Views.Finder finder, final DashboardIcon icon, Object source)
  {
    View imageView = finder.findById(source, R.id.image);
    if (imageView == null)
      throw new IllegalStateException("Required view with id '2131230787' for field 'imageView' was not found. If this field binding is optional add '@Optional'.");
    icon.imageView = ((ImageView)imageView);
    View labelView = finder.findById(source, R.id.label);
    // If only this lookup fails, imageView has already been assigned and stays set.
    if (labelView == null)
      throw new IllegalStateException("Required view with id '2131230910' for field 'textView' was not found. If this field binding is optional add '@Optional'.");
    icon.label = ((TextView)labelView);
  }

  public static void reset(DashboardIcon icon)
  {
    icon.imageView = null;
    icon.label = null;
  }
}
