/*
 * A list row that flashes its background green when its amount rises above zero and red otherwise,
 * then has the view holder in its tag rebind it. The colours live in static fields shared by every
 * row, and each row builds its two animators once in the constructor.
 */
package cz.cylelin.aevi.smartpos.ui.view;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.model.transaction.ItemBasket;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.math.BigDecimal;

public class CheckoutItem extends LinearLayout
  implements CheckoutItemLayout
{
  static int greenColor = -1;
  static int redColor = 0;
  static int whiteColor = 0;
  ValueAnimator greenAnimator;
  ValueAnimator redAnimator;

  public CheckoutItem(Context context)
  {
    this(context, null);
  }

  public CheckoutItem(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public CheckoutItem(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    // greenColor starts at -1, so the first row built always loads all three colours.
    if (greenColor < 0)
    {
      greenColor = getContext().getResources().getColor(R.color.green);
      redColor = getContext().getResources().getColor(R.color.red);
      whiteColor = getContext().getResources().getColor(R.color.white);
    }
    this.greenAnimator = createColorAnimator(true);
    this.redAnimator = createColorAnimator(false);
  }

  // flashes the background from white to green (or red) and back to white
  private ValueAnimator createColorAnimator(boolean green)
  {
    // ArgbEvaluator blends each colour channel separately; the 400 ms span the whole white,
    // colour, white sequence.
    ValueAnimator animator = ObjectAnimator.ofInt(this, "backgroundColor", new int[] { whiteColor, green ? greenColor : redColor, whiteColor });
    animator.setDuration(400L);
    animator.setEvaluator(new ArgbEvaluator());
    animator.setRepeatCount(0);
    return animator;
  }

  private void startAnimation(boolean green)
  {
    ValueAnimator animator = this.redAnimator;
    if (green)
      animator = this.greenAnimator;
    // Cancelling first makes a flash that is still running restart from white.
    animator.cancel();
    animator.start();
  }

  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
  }

  @Override
  public void updateAmount(BigDecimal amount, ArticleItem item, ItemBasket basket)
  {
    // Zero or a negative amount flashes red. The tag must hold a CheckoutItem$IViewHolder, which
    // is rebound with no quantity listener and false.
    startAnimation(amount.compareTo(BigDecimal.ZERO) > 0);
    ((CheckoutItem$IViewHolder)getTag()).bind(item, basket, null, false);
  }
}
