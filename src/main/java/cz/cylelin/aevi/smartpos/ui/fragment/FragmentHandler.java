/*
 * Routes the fragment's request-code messages into InventoryItemFragment: a delete code deletes
 * the edited item, an attached-article code snapshots the form and hands the activity an item
 * built from it, and the closed code does nothing.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.ui.activity.InventoryActivity;

class FragmentHandler extends Handler {

    final InventoryItemFragment fragment;

    FragmentHandler(final InventoryItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case InventoryItemFragment.REQ_CODE_GET_ATTACHED_ARTICLE:
            InventoryActivity activity = (InventoryActivity) fragment.getActivity();

            // onCreateView reads this snapshot when the framework passes no bundle, so the form
            // survives the article selection.
            Bundle savedState = new Bundle();
            fragment.onSaveInstanceState(savedState);
            fragment.savedState = savedState;

            // No form validation runs here, and fillItemFromForm returns null for a duplicate
            // barcode, so the activity can receive null.
            activity.selectAttachedArticle(fragment.fillItemFromForm(new ArticleItem()));

            break;
        case InventoryItemFragment.REQ_CODE_DELETE:
            fragment.deleteItem();
            break;
        case InventoryItemFragment.REQ_CODE_SUCCESFULLY_CLOSED:
            break;
        }
    };
}
