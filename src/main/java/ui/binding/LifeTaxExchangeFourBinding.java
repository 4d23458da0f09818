/*
 * Abstract data-binding base for the life_activity_tax_exchange_four layout, with final references
 * to its views, two bindable variables and static factories. Every inflate and bind overload ends
 * in ViewDataBinding.inflateInternal or the inherited bind, passing this layout's id. setItem and
 * setClickListener are abstract and left to a subclass. Callers get an instance from a factory and
 * then set the item and listener; getItem and getClickListener only read back the protected
 * fields.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltenex.flashlight.lifeServices.ScoreRecord;
import com.doudoubird.whiteflashlight.R;

/**
 * Binding for layout life_activity_tax_exchange_four. It has the same views as
 * TaxExchangeFourBinding except titleText, and it stores its item and listener in mItem and
 * mClickListener.
 */
public abstract class LifeTaxExchangeFourBinding extends ViewDataBinding {
  /**
   * Each view reference is passed in once through the constructor and, being final, never
   * reassigned; the annotations declare every one of them non-null.
   */
  @NonNull
  public final ImageView cursorOne;

  @NonNull
  public final ImageView cursorTwo;

  @NonNull
  public final ImageView cursorThree;

  @NonNull
  public final TextView labelOne;

  @NonNull
  public final TextView labelTwo;

  @NonNull
  public final TextView labelThree;

  @NonNull
  public final ImageView iconOne;

  @NonNull
  public final RelativeLayout rowOne;

  @NonNull
  public final RelativeLayout rowTwo;

  @NonNull
  public final RelativeLayout rowThree;

  @NonNull
  public final ImageView flagOne;

  /**
   * flagThree is declared before flagTwo and the constructor takes them in that same order, so a
   * caller must pass the third flag view before the second.
   */
  @NonNull
  public final ImageView flagThree;

  @NonNull
  public final ImageView flagTwo;

  @NonNull
  public final TextView valueOne;

  @NonNull
  public final TextView valueTwo;

  @NonNull
  public final TextView valueThree;

  @NonNull
  public final TextView valueFour;

  @NonNull
  public final TextView valueFive;

  @NonNull
  public final TextView textOne;

  @NonNull
  public final TextView textTwo;

  @NonNull
  public final TextView textThree;

  @NonNull
  public final TextView textFour;

  @NonNull
  public final TextView textFive;

  @NonNull
  public final TextView textSix;

  @NonNull
  public final TextView textSeven;

  @NonNull
  public final TextView textEight;

  @NonNull
  public final TextView textNine;

  @NonNull
  public final TextView textTen;

  @NonNull
  public final TextView textEleven;

  @NonNull
  public final TextView textTwelve;

  @NonNull
  public final TextView textThirteen;

  @NonNull
  public final TextView textFourteen;

  @NonNull
  public final TextView textFifteen;

  /**
   * Protected so the subclass can assign it; getItem returns it as is, null until something sets
   * it.
   */
  @Bindable
  protected ScoreRecord mItem;

  /**
   * Protected for the same reason; getClickListener returns it as is and it starts null.
   */
  @Bindable
  protected View.OnClickListener mClickListener;

  /**
   * _localFieldCount tells ViewDataBinding how many observable local fields the subclass tracks;
   * the view arguments are stored in the matching fields without checks.
   */
  protected LifeTaxExchangeFourBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView cursorOne, ImageView cursorTwo, ImageView cursorThree, TextView labelOne,
      TextView labelTwo, TextView labelThree, ImageView iconOne, RelativeLayout rowOne,
      RelativeLayout rowTwo, RelativeLayout rowThree, ImageView flagOne, ImageView flagThree,
      ImageView flagTwo, TextView valueOne, TextView valueTwo, TextView valueThree,
      TextView valueFour, TextView valueFive, TextView textOne, TextView textTwo,
      TextView textThree, TextView textFour, TextView textFive, TextView textSix, TextView textSeven,
      TextView textEight, TextView textNine, TextView textTen, TextView textEleven,
      TextView textTwelve, TextView textThirteen, TextView textFourteen, TextView textFifteen) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cursorOne = cursorOne;
    this.cursorTwo = cursorTwo;
    this.cursorThree = cursorThree;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.labelThree = labelThree;
    this.iconOne = iconOne;
    this.rowOne = rowOne;
    this.rowTwo = rowTwo;
    this.rowThree = rowThree;
    this.flagOne = flagOne;
    this.flagThree = flagThree;
    this.flagTwo = flagTwo;
    this.valueOne = valueOne;
    this.valueTwo = valueTwo;
    this.valueThree = valueThree;
    this.valueFour = valueFour;
    this.valueFive = valueFive;
    this.textOne = textOne;
    this.textTwo = textTwo;
    this.textThree = textThree;
    this.textFour = textFour;
    this.textFive = textFive;
    this.textSix = textSix;
    this.textSeven = textSeven;
    this.textEight = textEight;
    this.textNine = textNine;
    this.textTen = textTen;
    this.textEleven = textEleven;
    this.textTwelve = textTwelve;
    this.textThirteen = textThirteen;
    this.textFourteen = textFourteen;
    this.textFifteen = textFifteen;
  }

  /**
   * Abstract: the subclass decides how the item is stored and when views refresh.
   */
  public abstract void setItem(@Nullable ScoreRecord item);

  @Nullable
  public ScoreRecord getItem() {
    return mItem;
  }

  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

  @Nullable
  public View.OnClickListener getClickListener() {
    return mClickListener;
  }

  /**
   * Inflates with no parent and the default component, through the component overload below.
   */
  @NonNull
  public static LifeTaxExchangeFourBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LifeTaxExchangeFourBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component; with attachToRoot true the inflated view is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LifeTaxExchangeFourBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates this layout by id and returns its binding typed as this class.
    return ViewDataBinding.<LifeTaxExchangeFourBinding>inflateInternal(inflater, R.layout.life_activity_tax_exchange_four, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static LifeTaxExchangeFourBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument overload with a null root and attachToRoot false.
    return ViewDataBinding.<LifeTaxExchangeFourBinding>inflateInternal(inflater, R.layout.life_activity_tax_exchange_four, null, false, component);
  }

  /**
   * Binds to a view already inflated from this layout, using the default component.
   */
  public static LifeTaxExchangeFourBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LifeTaxExchangeFourBinding bind(@NonNull View view, @Nullable Object component) {
    // The inherited bind returns a ViewDataBinding for this layout id, hence the cast.
    return (LifeTaxExchangeFourBinding)bind(component, view, R.layout.life_activity_tax_exchange_four);
  }
}
