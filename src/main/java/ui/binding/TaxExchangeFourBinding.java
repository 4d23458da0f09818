/*
 * Abstract data-binding base for the activity_tax_exchange_four layout, extended by
 * TaxExchangeFourBindingImpl. It exposes the layout's views as final fields and keeps a bindable
 * ScoreRecord item and click listener. Its inflate and bind factories resolve this layout's id.
 * Callers obtain an instance, then call setItem and setClickListener. The implementation records
 * what changed and later writes item getter values into the label and text views and the listener
 * onto the clickable views.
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

public abstract class TaxExchangeFourBinding extends ViewDataBinding {
  /**
   * The cursor and flag image views get no binding expressions; the implementation only reads them
   * from its view array by id.
   */
  @NonNull
  public final ImageView cursorOne;

  @NonNull
  public final ImageView cursorTwo;

  @NonNull
  public final ImageView cursorThree;

  /**
   * Their texts come from item.getFirstLabel, getSecondLabel and getThirdLabel, and each label
   * also receives the click listener.
   */
  @NonNull
  public final TextView labelOne;

  @NonNull
  public final TextView labelTwo;

  @NonNull
  public final TextView labelThree;

  @NonNull
  public final ImageView iconOne;

  /**
   * The three rows, iconOne, the five value views and textOne to textNine only receive the click
   * listener.
   */
  @NonNull
  public final RelativeLayout rowOne;

  @NonNull
  public final RelativeLayout rowTwo;

  @NonNull
  public final RelativeLayout rowThree;

  @NonNull
  public final ImageView flagOne;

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

  /**
   * textTen to textFifteen show the item's three titles and subtitles and get no listener; e.g.
   * textTen gets getFirstTitle and textFifteen gets getThirdSubtitle.
   */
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
   * Taken from the view with id tv_title; no binding expression writes to it.
   */
  @NonNull
  public final TextView titleText;

  /**
   * Null until setItem; the implementation also observes it, so property changes re-bind single
   * views.
   */
  @Bindable
  protected ScoreRecord mItem;

  @Bindable
  protected View.OnClickListener mClickListener;

  /**
   * titleText comes last, after the views this layout shares with LifeTaxExchangeFourBinding, so
   * the two constructors differ only in that argument.
   */
  protected TaxExchangeFourBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView cursorOne, ImageView cursorTwo, ImageView cursorThree, TextView labelOne,
      TextView labelTwo, TextView labelThree, ImageView iconOne, RelativeLayout rowOne,
      RelativeLayout rowTwo, RelativeLayout rowThree, ImageView flagOne, ImageView flagThree,
      ImageView flagTwo, TextView valueOne, TextView valueTwo, TextView valueThree,
      TextView valueFour, TextView valueFive, TextView textOne, TextView textTwo,
      TextView textThree, TextView textFour, TextView textFive, TextView textSix, TextView textSeven,
      TextView textEight, TextView textNine, TextView textTen, TextView textEleven,
      TextView textTwelve, TextView textThirteen, TextView textFourteen, TextView textFifteen,
      TextView titleText) {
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
    this.titleText = titleText;
  }

  /**
   * The implementation registers the item for change events before storing it.
   */
  public abstract void setItem(@Nullable ScoreRecord item);

  @Nullable
  public ScoreRecord getItem() {
    return mItem;
  }

  /**
   * The implementation stores the listener and flags it dirty but does not observe it, since a
   * listener raises no change events.
   */
  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

  @Nullable
  public View.OnClickListener getClickListener() {
    return mClickListener;
  }

  /**
   * Uses the default component, no parent and attachToRoot false.
   */
  @NonNull
  public static TaxExchangeFourBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static TaxExchangeFourBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TaxExchangeFourBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Resolves activity_tax_exchange_four by id and returns the binding typed as this class.
    return ViewDataBinding.<TaxExchangeFourBinding>inflateInternal(inflater, R.layout.activity_tax_exchange_four, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static TaxExchangeFourBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<TaxExchangeFourBinding>inflateInternal(inflater, R.layout.activity_tax_exchange_four, null, false, component);
  }

  /**
   * For a view already inflated from this layout, with the default component.
   */
  public static TaxExchangeFourBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TaxExchangeFourBinding bind(@NonNull View view, @Nullable Object component) {
    return (TaxExchangeFourBinding)bind(component, view, R.layout.activity_tax_exchange_four);
  }
}
