/*
 * Dialog that shows one article's details. onCreateDialog reads the article from the
 * "article_item" argument and inflates the detail layout. bindViews looks up every view into
 * fields, and bindArticle fills them. The name, price and unit are always filled. The VAT, article
 * number, barcode and attached-article rows are only made visible when their data or settings call
 * for it, and none is hidden again here. The attached-article button opens another instance of
 * this dialog on top, so details can be followed down a chain of attached articles.
 */
package cz.cylelin.aevi.smartpos.ui.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.util.FormatUtils;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.io.File;

public class ArticleItemDetailDialogFragment extends DialogFragment {

	/**
	 * Read from the arguments only while null. The same instance keeps its value if onCreateDialog
	 * runs again.
	 */
	private ArticleItem article;
	private ImageView imageView;
	private TextView nameView;
	private TextView priceView;
	private LinearLayout vatLayout;
	private TextView vatView;
	private TextView measurementView;
	private LinearLayout anrLayout;
	private TextView articleNumberView;
	private LinearLayout barcodeLayout;
	private TextView barcodeView;
	private LinearLayout attachedArticleLayout;
	private TextView attachedArticleView;
	private ImageButton attachedArticleButton;

	private void setImage(Uri imageUri) {
		if(imageUri == null) {
			imageView.setImageResource(R.drawable.noimage);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		} else {
			// The real image is scaled to fit the view with its aspect ratio kept. The placeholder
			// above is only centered and shrunk if too large.
			imageView.setImageURI(imageUri);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
	}

	private void bindArticle(ArticleItem article) {
		if (article != null) {
			// A null path skips setImage, so the image view keeps what the layout gives it.
			if (article.getImagePath() != null) {
				setImage(Uri.fromFile(new File(article.getImagePath())));
			}
			nameView.setText(article.getText());
			// The price is formatted with the article's own currency and the activity as context.
			priceView.setText(FormatUtils.formatPriceWithCurrencySymbol(article.getPrice(), article.getCurrency(), getActivity()));

			measurementView.setText(article.getMeasurementUnit().getText());
			// Shown only for VAT taxpayers, with the article's VAT value as a percentage.
			if (SettingsHelper.getInstance().isVatTaxpayer()) {
				vatLayout.setVisibility(View.VISIBLE);
				vatView.setText(FormatUtils.formatPercent(article.getVatItem().getValue()));
			}
			// The article number needs both a non-empty value and cloud synchronization turned on.
			if (!StringUtils.isEmpty(article.getAnr()) && SettingsHelper.getInstance().isCloudSynchronized()) {
				anrLayout.setVisibility(View.VISIBLE);
				articleNumberView.setText(article.getAnr());
			}
			if (!StringUtils.isEmpty(article.getEan())) {
				barcodeLayout.setVisibility(View.VISIBLE);
				barcodeView.setText(article.getEan());
			}
			if (article.getAttachedArticle() != null) {
				attachedArticleLayout.setVisibility(View.VISIBLE);
				attachedArticleView.setText(article.getAttachedArticle().getText());
			}
			// Each tap stacks a new dialog under the tag "dialog". The argument key must match the
			// one onCreateDialog reads.
			attachedArticleButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ArticleItemDetailDialogFragment dialogFragment = new ArticleItemDetailDialogFragment();
					Bundle args = new Bundle();
					args.putParcelable("article_item", article.getAttachedArticle());
					dialogFragment.setArguments(args);
					dialogFragment.show(getActivity().getSupportFragmentManager(), "dialog");
				}
			});
		}
	}

	private void bindViews(View view) {
		imageView = (ImageView) view.findViewById(R.id.goods_item_image);
		nameView = (TextView) view.findViewById(R.id.goods_item_name);
		priceView = (TextView) view.findViewById(R.id.goods_item_price);
		vatLayout = (LinearLayout) view.findViewById(R.id.include_vat_layout);
		vatView = (TextView) view.findViewById(R.id.vat_text_view);
		measurementView = (TextView) view.findViewById(R.id.measurement_text_view);
		anrLayout = (LinearLayout) view.findViewById(R.id.anr_layout);
		articleNumberView = (TextView) view.findViewById(R.id.article_number_text_view);
		barcodeLayout = (LinearLayout) view.findViewById(R.id.barcode_layout);
		barcodeView = (TextView) view.findViewById(R.id.goods_item_barcode);
		attachedArticleLayout = (LinearLayout) view.findViewById(R.id.attached_article_layout);
		attachedArticleView = (TextView) view.findViewById(R.id.attached_article_text_view);
		attachedArticleButton = (ImageButton) view.findViewById(R.id.attached_article_show_btn);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Null checks on arguments are absent, so the fragment must be created with the
		// "article_item" argument set.
		if (article == null) {
			article = getArguments().getParcelable("article_item");
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.article_item_detail);
		// A null listener means the positive button only dismisses the dialog.
		builder.setPositiveButton(R.string.ok, null);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.article_item_detail, null);
		// This must come before bindArticle, which writes into the fields this step sets.
		bindViews(view);
		bindArticle(article);
		builder.setView(view);
		return builder.create();
	}
}
