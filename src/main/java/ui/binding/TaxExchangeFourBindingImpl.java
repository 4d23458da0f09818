/*
 * Concrete binding for activity_tax_exchange_four that copies values from a ScoreRecord into text
 * views and a click listener onto clickable views, refreshing only what changed. setItem,
 * setClickListener and observed item property changes each set bits in mDirtyFlags under the
 * instance lock and request a rebind. executeBindings later snapshots and clears those bits, calls
 * only the item getters whose bits are set and writes the results to their views. Bit 0x800, set
 * by invalidateAll, is part of every mask, so a full invalidation refreshes everything. The
 * constructor maps the inflated views into the base fields and ends by invalidating all.
 */
package ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.doudoubird.whiteflashlight.R;

public class TaxExchangeFourBindingImpl extends TaxExchangeFourBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts, so mapBindings has nothing extra to expand.
        sIncludes = null;
        // Views that have ids but no expressions, placed at array slots 28 to 34 after the tagged
        // views in slots 0 to 27.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_title, 28);
        sViewsWithIds.put(R.id.national_flag_one, 29);
        sViewsWithIds.put(R.id.cursor_1, 30);
        sViewsWithIds.put(R.id.national_flag_two, 31);
        sViewsWithIds.put(R.id.cursor_2, 32);
        sViewsWithIds.put(R.id.national_flag_three, 33);
        sViewsWithIds.put(R.id.cursor_3, 34);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public TaxExchangeFourBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree and fills a 35-slot array, placing tagged views by
        // their tag index and the ids above at their mapped slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 35, sIncludes, sViewsWithIds));
    }
    private TaxExchangeFourBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 means only the item, as local field 0, is observed. The casts
        // give each base field its slot, e.g. cursorOne from slot 30 for cursor_1 and titleText
        // from slot 28 for tv_title.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[30]
            , (android.widget.ImageView) bindings[32]
            , (android.widget.ImageView) bindings[34]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[13]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.ImageView) bindings[29]
            , (android.widget.ImageView) bindings[33]
            , (android.widget.ImageView) bindings[31]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[28]
            );
        // Clears the tags that mapBindings used to locate these views, once the views sit in
        // fields.
        this.labelOne.setTag(null);
        this.labelTwo.setTag(null);
        this.labelThree.setTag(null);
        this.iconOne.setTag(null);
        // The root ConstraintLayout in slot 0 has no base field; it is kept here only so its tag
        // can be cleared.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rowOne.setTag(null);
        this.rowTwo.setTag(null);
        this.rowThree.setTag(null);
        this.valueOne.setTag(null);
        this.valueTwo.setTag(null);
        this.valueThree.setTag(null);
        this.valueFour.setTag(null);
        this.valueFive.setTag(null);
        this.textOne.setTag(null);
        this.textTwo.setTag(null);
        this.textThree.setTag(null);
        this.textFour.setTag(null);
        this.textFive.setTag(null);
        this.textSix.setTag(null);
        this.textSeven.setTag(null);
        this.textEight.setTag(null);
        this.textNine.setTag(null);
        this.textTen.setTag(null);
        this.textEleven.setTag(null);
        this.textTwelve.setTag(null);
        this.textThirteen.setTag(null);
        this.textFourteen.setTag(null);
        this.textFifteen.setTag(null);
        // Marks root as belonging to this binding, so a later lookup of the binding from that view
        // can find it.
        setRootTag(root);
        // Must come last: it replaces the all-ones initial value of mDirtyFlags with 0x800 and
        // schedules the first full bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment rather than OR: 0x800 alone makes every mask in executeBindings
                // match, so any pending partial bits add nothing.
                mDirtyFlags = 0x800L;
        }
        // Only schedules executeBindings, so several setter calls before the next pass collapse
        // into one bind.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the invalidate-all bit, means executeBindings still has work
            // to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // variable ids: 2 = item, 1 = clickListener
        boolean variableSet = true;
        // Any other id returns false so the caller knows the variable is not part of this layout;
        // a value of the wrong type throws ClassCastException at the cast.
        if (2 == variableId) {
            setItem((com.teltenex.flashlight.lifeServices.ScoreRecord) variable);
        }
        else if (1 == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable com.teltenex.flashlight.lifeServices.ScoreRecord Item) {
        // Moves the observer from the previous item to this one as local field 0, so the new
        // item's property changes reach onFieldChange.
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized(this) {
            // Bit 0 stands for the whole item and is in every item mask, so a new item refreshes
            // all nine texts.
            mDirtyFlags |= 0x1L;
        }
        // Reports property id 2 to observers of this binding before the rebind is queued.
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setClickListener(@Nullable android.view.View.OnClickListener clickListener) {
        // No updateRegistration here: the listener is only applied on the next bind.
        this.mClickListener = clickListener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 exists; any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeItem((com.teltenex.flashlight.lifeServices.ScoreRecord) object, fieldId);
        }
        return false;
    }
    // field id 0 means the whole item changed; the others are single properties of the item
    private boolean onChangeItem(com.teltenex.flashlight.lifeServices.ScoreRecord Item, int fieldId) {
        // Each branch turns one field id into one dirty bit from the flag mapping at the end of
        // the class, e.g. id 6 sets 0x4 for getFirstTitle and id 9 sets 0x40 for
        // getSecondSubtitle; returning true asks for a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 6) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 7) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 3) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 8) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 9) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 10) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 11) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 5) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        // An id without a branch sets no bits and returns false, so no rebind follows.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the bits under the lock, so changes that arrive during this pass set
        // fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Fields are read once into locals; every string stays null when item is null, so the text
        // views are then set to null.
        com.teltenex.flashlight.lifeServices.ScoreRecord item = mItem;
        java.lang.String itemFirstSubtitle = null;
        java.lang.String itemFirstLabel = null;
        java.lang.String itemSecondLabel = null;
        java.lang.String itemFirstTitle = null;
        android.view.View.OnClickListener clickListener = mClickListener;
        java.lang.String itemSecondSubtitle = null;
        java.lang.String itemSecondTitle = null;
        java.lang.String itemThirdSubtitle = null;
        java.lang.String itemThirdTitle = null;
        java.lang.String itemThirdLabel = null;

        // 0xffd is every bit except 0x2, so no getter is called when only the listener changed.
        if ((dirtyFlags & 0xffdL) != 0) {


            // Each mask is 0x800, 0x1 and one getter bit, e.g. 0x809 calls getFirstSubtitle on a
            // full invalidate, on a new item, or when that property alone changed.
            if ((dirtyFlags & 0x809L) != 0) {

                    if (item != null) {
                        // read item.getFirstSubtitle()
                        itemFirstSubtitle = item.getFirstSubtitle();
                    }
            }
            if ((dirtyFlags & 0x805L) != 0) {

                    if (item != null) {
                        // read item.getFirstTitle()
                        itemFirstTitle = item.getFirstTitle();
                    }
            }
            if ((dirtyFlags & 0x841L) != 0) {

                    if (item != null) {
                        // read item.getSecondSubtitle()
                        itemSecondSubtitle = item.getSecondSubtitle();
                    }
            }
            if ((dirtyFlags & 0x821L) != 0) {

                    if (item != null) {
                        // read item.getSecondTitle()
                        itemSecondTitle = item.getSecondTitle();
                    }
            }
            if ((dirtyFlags & 0x901L) != 0) {

                    if (item != null) {
                        // read item.getThirdTitle()
                        itemThirdTitle = item.getThirdTitle();
                    }
            }
            if ((dirtyFlags & 0xa01L) != 0) {

                    if (item != null) {
                        // read item.getThirdSubtitle()
                        itemThirdSubtitle = item.getThirdSubtitle();
                    }
            }
            if ((dirtyFlags & 0x881L) != 0) {

                    if (item != null) {
                        // read item.getSecondLabel()
                        itemSecondLabel = item.getSecondLabel();
                    }
            }
            if ((dirtyFlags & 0x811L) != 0) {

                    if (item != null) {
                        // read item.getFirstLabel()
                        itemFirstLabel = item.getFirstLabel();
                    }
            }
            if ((dirtyFlags & 0xc01L) != 0) {

                    if (item != null) {
                        // read item.getThirdLabel()
                        itemThirdLabel = item.getThirdLabel();
                    }
            }
        }
        // 0x802 matches a listener change or a full invalidate; the same listener goes to all 21
        // clickable views, and null clears it.
        if ((dirtyFlags & 0x802L) != 0) {

            this.labelOne.setOnClickListener(clickListener);
            this.labelTwo.setOnClickListener(clickListener);
            this.labelThree.setOnClickListener(clickListener);
            this.iconOne.setOnClickListener(clickListener);
            this.rowOne.setOnClickListener(clickListener);
            this.rowTwo.setOnClickListener(clickListener);
            this.rowThree.setOnClickListener(clickListener);
            this.valueOne.setOnClickListener(clickListener);
            this.valueTwo.setOnClickListener(clickListener);
            this.valueThree.setOnClickListener(clickListener);
            this.valueFour.setOnClickListener(clickListener);
            this.valueFive.setOnClickListener(clickListener);
            this.textOne.setOnClickListener(clickListener);
            this.textTwo.setOnClickListener(clickListener);
            this.textThree.setOnClickListener(clickListener);
            this.textFour.setOnClickListener(clickListener);
            this.textFive.setOnClickListener(clickListener);
            this.textSix.setOnClickListener(clickListener);
            this.textSeven.setOnClickListener(clickListener);
            this.textEight.setOnClickListener(clickListener);
            this.textNine.setOnClickListener(clickListener);
        }
        // Worked case: a change to field id 3 sets 0x10, so only this block and the getFirstLabel
        // call run, updating labelOne alone.
        if ((dirtyFlags & 0x811L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.labelOne, itemFirstLabel);
        }
        if ((dirtyFlags & 0x881L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.labelTwo, itemSecondLabel);
        }
        if ((dirtyFlags & 0xc01L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.labelThree, itemThirdLabel);
        }
        if ((dirtyFlags & 0x805L) != 0) {

            // Title and subtitle writes use the same masks as their reads, so a view is written
            // only when its getter was called in this pass.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textTen, itemFirstTitle);
        }
        if ((dirtyFlags & 0x809L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textEleven, itemFirstSubtitle);
        }
        if ((dirtyFlags & 0x821L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textTwelve, itemSecondTitle);
        }
        if ((dirtyFlags & 0x841L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textThirteen, itemSecondSubtitle);
        }
        // E.g. field id 10 sets 0x100, so only getThirdTitle is called and only textFourteen is
        // written.
        if ((dirtyFlags & 0x901L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textFourteen, itemThirdTitle);
        }
        // Bit 0x800 is the only bit outside the flag mapping below, and it appears in every mask
        // used here.
        if ((dirtyFlags & 0xa01L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textFifteen, itemThirdSubtitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): clickListener
        flag 2 (0x4L): item.getFirstTitle()
        flag 3 (0x8L): item.getFirstSubtitle()
        flag 4 (0x10L): item.getFirstLabel()
        flag 5 (0x20L): item.getSecondTitle()
        flag 6 (0x40L): item.getSecondSubtitle()
        flag 7 (0x80L): item.getSecondLabel()
        flag 8 (0x100L): item.getThirdTitle()
        flag 9 (0x200L): item.getThirdSubtitle()
        flag 10 (0x400L): item.getThirdLabel()
    flag mapping end*/
}
