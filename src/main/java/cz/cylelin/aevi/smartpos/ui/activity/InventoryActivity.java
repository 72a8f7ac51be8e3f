/*
 * Keeps the inventory screen's mode in an action bar model plus picker fields, and saves them
 * across recreation. The menu follows the model: edit mode, selection mode or the plain list, with
 * no menu in the picker. selectAttachedArticle pushes a second InventoryFragment over the form,
 * and onArticlePicked pops it, leaving the choice in selectedAttachedArticle for the form to read.
 * Dialog results come back through pendingMessages: dispatchMessage registers a message under its
 * what code, and onDialogResult sends it with the dialog's parameters.
 */
package cz.cylelin.aevi.smartpos.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;

import cz.cylelin.aevi.smartpos.bus.GoodListEditModeEvent;
import cz.cylelin.aevi.smartpos.model.InventoryActionBarModel;
import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.ui.fragment.InventoryFragment;
import cz.cylelin.aevi.smartpos.ui.fragment.InventoryFragment$IInventoryActivity;
import cz.cylelin.aevi.smartpos.ui.fragment.InventoryItemFragment;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.bus.SmartPosBus;

/**
 * Hosts the article list and the article form. In picker mode a second list is shown on top of the
 * form to choose the attached article; the list leaves out the edited article and every article
 * whose attachments lead back to it.
 */
public class InventoryActivity extends BaseActivity implements InventoryFragment$IInventoryActivity {

    /**
     * Messages are keyed by msg.what, which is matched against the dialog action in onDialogResult.
     */
    private final SparseArray<Message> pendingMessages = new SparseArray<>();

    /**
     * Replaced from saved state in prepareContent, so callers should not keep an instance from
     * before that point.
     */
    private InventoryActionBarModel actionBarModel = new InventoryActionBarModel();

    /**
     * The number of checked articles, shown as the subtitle. It is reset whenever the menu is
     * built outside pure selection mode.
     */
    private int selectedCount;

    private boolean pickingArticle;

    /**
     * The stored article from the form, or the form's values for a new one; the picker list reads
     * it through getEditedArticle.
     */
    private ArticleItem editedArticle;

    /**
     * Set when a pick is made; the form can clear it through setAttachedArticleSelected once it
     * has taken the article.
     */
    private boolean attachedArticleSelected;

    private ArticleItem selectedAttachedArticle;

    @Override
    protected Object resolveFragment(Object fragment) {
        // Keeps a restored fragment and creates the list only when none exists.
        return fragment == null ? new InventoryFragment() : fragment;
    }

    @Override
    protected void prepareContent(Bundle savedInstanceState) {
        // Runs only on recreation; a fresh start keeps the field defaults.
        if (savedInstanceState != null) {
            actionBarModel = savedInstanceState.getParcelable("action_bar_model");
            pickingArticle = savedInstanceState.getBoolean("picking_article");
            editedArticle = savedInstanceState.getParcelable("edited_article");
            attachedArticleSelected = savedInstanceState.getBoolean("attached_article_selected");
            selectedAttachedArticle = savedInstanceState.getParcelable("selected_attached_article");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("action_bar_model", actionBarModel);
        outState.putBoolean("picking_article", pickingArticle);
        outState.putParcelable("edited_article", editedArticle);
        outState.putBoolean("attached_article_selected", attachedArticleSelected);
        outState.putParcelable("selected_attached_article", selectedAttachedArticle);
    }

    /**
     * The list menu, the selection menu or the article menu, by the mode of the action bar model.
     * The picker shows no actions.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (actionBarModel.isEditMode()) {
            getMenuInflater().inflate(R.menu.inventory_item, menu);
        } else if (actionBarModel.isSelectionMode()) {
            getMenuInflater().inflate(R.menu.inventory_selection, menu);
        } else if (!pickingArticle) {
            getMenuInflater().inflate(R.menu.inventory, menu);
        }
        // For example, entering edit mode from a selection of 3 resets the count, so the subtitle
        // disappears.
        if (!actionBarModel.isSelectionMode() || actionBarModel.isEditMode()) {
            selectedCount = 0;
        }
        // A null subtitle removes it.
        getSupportActionBar().setSubtitle(selectedCount > 0 ? getString(R.string.inventory_selected_count, selectedCount) : null);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_goods_item) {
            // A null article opens an empty form.
            ((InventoryFragment) currentFragment()).onItemChecked(null, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back leaves the selection mode first; leaving the picker drops the picker mode.
     */
    @Override
    public void onBackPressed() {
        if (actionBarModel.isSelectionMode() && !actionBarModel.isEditMode()) {
            // Posted while the model is still in selection mode, so the list clears its checks.
            SmartPosBus.getBus().post(new GoodListEditModeEvent(false));
            actionBarModel.setSelectionMode(false);
            // Rebuilds the menu so the list menu replaces the selection menu.
            invalidateOptionsMenu();
            return;
        }
        if (pickingArticle) {
            // back to the form it was opened from
            pickingArticle = false;
            // Restores the article menu for the form that the back-stack pop brings back.
            actionBarModel.setEditMode(true);
        }
        // Pops the picker list off the back stack, or leaves the activity when the list is
        // showing.
        super.onBackPressed();
    }

    @Override
    public void setSelectedCount(int size) {
        selectedCount = size;
    }

    @Override
    public InventoryActionBarModel getActionBarModel() {
        return actionBarModel;
    }

    @Override
    public void finishEditMode() {
        actionBarModel.setEditMode(false);
        invalidateOptionsMenu();
    }

    @Override
    public void onDialogResult(int what, Object... params) {
        // Actions with no registered message are ignored.
        Message msg = pendingMessages.get(what);
        if (msg != null) {
            // A fresh copy stays registered, so the same action can be answered again.
            dispatchMessage(msg.getTarget().obtainMessage(msg.what));
            // The dialog's parameters travel as the message's obj, an Object array.
            msg.obj = params;
            // Sent to the handler that registered it. A Message can be sent only once, hence the
            // fresh copy registered above.
            msg.sendToTarget();
        }
    }

    @Override
    public void dispatchMessage(Message message) {
        // A later message with the same what replaces the earlier one.
        pendingMessages.put(message.what, message);
    }

    public boolean isPickingArticle() {
        return pickingArticle;
    }

    public ArticleItem getEditedArticle() {
        return editedArticle;
    }

    /**
     * Opens the picker for the article filled from the form. A stored article stands for itself, so
     * the list can leave it out with everything attached to it; a new one is represented by the form.
     * Null (the form refused its values) opens nothing.
     */
    public void selectAttachedArticle(ArticleItem article) {
        if (article == null) {
            return;
        }
        // When the form has an editedItem, it wins over the article built from the form's values.
        InventoryItemFragment itemFragment = (InventoryItemFragment) getSupportFragmentManager().findFragmentByTag(InventoryItemFragment.TAG);
        editedArticle = itemFragment != null && itemFragment.editedItem != null ? itemFragment.editedItem : article;
        pickingArticle = true;
        // Replaces the form rather than adding over it; the back-stack entry lets Back or
        // onArticlePicked return to the form.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new InventoryFragment())
                .addToBackStack(null)
                .commit();
    }

    /**
     * Closes the picker; the form takes the article when it resumes.
     */
    public void onArticlePicked(ArticleItem article) {
        // Set before popBackStack, which runs asynchronously, so the values are in place when the
        // form comes back.
        selectedAttachedArticle = article;
        attachedArticleSelected = true;
        pickingArticle = false;
        getSupportFragmentManager().popBackStack();
    }

    public boolean isAttachedArticleSelected() {
        return attachedArticleSelected;
    }

    public ArticleItem getSelectedAttachedArticle() {
        return selectedAttachedArticle;
    }

    public void setAttachedArticleSelected(boolean attachedArticleSelected) {
        this.attachedArticleSelected = attachedArticleSelected;
    }
}
