/*
 * Lists the books being added to a new book list. Each row shows a cover, name, author and latest
 * chapter, a label when the keyword matches, and an editable intro. Intro texts live in introTexts
 * keyed by book id rather than in the views, so recycled rows show the right text. On every bind
 * the previous watcher kept in the EditText's tag is removed, the stored text is set, and a new
 * watcher for the current book is attached.
 */
package com.nornenix.ebook.app.adapter;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.widget.BookImageView;
import com.nornenix.ebook.app.widget.labelview.LabelView;

import java.util.HashMap;
import java.util.Map;

/**
 * 创建新书单适配器
 */
public class CreateBookListAdapter extends BaseQuickAdapter<Book, BaseViewHolder> {
	private String keyword;
	private Map<String, String> introTexts = new HashMap<String, String>();

	public CreateBookListAdapter() {
		super(R.layout.item_create_booklist_view);
	}

	@Override
	protected void convert(BaseViewHolder helper, Book item) {
		convertItem(helper, item);
	}

	protected void convertItem(BaseViewHolder helper, Book data) {
		boolean isHigh = false;
		if(TextUtils.isEmpty(keyword)){
			isHigh = false;
		}else{
			// The keyword is compared with the image value both ways. For example, keyword "abc"
			// matches image "xabcx", and image "ab" matches keyword "xaby".
			if(keyword.contains(data.getImg())||data.getImg().contains(keyword)){
				isHigh = true;
			}
		}
		LabelView coverView = (LabelView) helper.getView(R.id.item_cover_image);
		coverView.setVisibility(isHigh?View.VISIBLE:View.GONE);

		// 封面
		try {
			BookImageView imageView =  (BookImageView) helper.getView(R.id.item_simple_book_image);
			ImageLoaderHelper.displayImage(data.getImg(), imageView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 名字+作者+最新章节
		try {
			helper.setText(R.id.item_simple_book_name_txt, data.getName());
			helper.setText(R.id.item_simple_book_type_txt, AdapterConstants.AUTHOR_TXT + data.getAuthor());
			String lastChapter = data.getLastChapter();
			// When there is no last chapter, the line falls back to getCName.
			if (!TextUtils.isEmpty(lastChapter)) {
				helper.setText(R.id.item_simple_book_simple_info_txt, AdapterConstants.NEWEST_HINT_TXT + data.getLastChapter());
			} else {
				helper.setText(R.id.item_simple_book_simple_info_txt, data.getCName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 文本输入框
		ImageView cancelImgView = (ImageView) helper.getView(R.id.item_create_cancel_input_image);
		EditText deleteView = (EditText) helper.getView(R.id.item_create_element_intro_txt);
		// The old watcher must be detached before setText. Otherwise setting this book's text
		// would fire the previous book's watcher and store the text under the wrong id.
		if (deleteView.getTag() instanceof TextWatcher) {
			deleteView.removeTextChangedListener((TextWatcher) deleteView.getTag());
		}
		// Unknown ids give "", which clears any text left from a recycled row.
		deleteView.setText(getIntro(data.getId()));

		IntroWatcher watcher = new IntroWatcher(data.getId(), cancelImgView);
		deleteView.addTextChangedListener(watcher);
		deleteView.setTag(watcher);

		helper.addOnClickListener(R.id.item_delete_bt);
		helper.addOnClickListener(R.id.item_create_cancel_input_image);
	}

	public void setKeyword(String keyword){
		this.keyword = keyword;
	}

	/**
	 * Returns the stored intro for the id, or "" when none is stored.
	 */
	public String getIntro(String bookId) {
		return introTexts.containsKey(bookId) ? introTexts.get(bookId) : "";
	}

	public void putIntro(String bookId, String text) {
		introTexts.put(bookId, text);
	}

	public void removeIntro(String bookId) {
		introTexts.remove(bookId);
	}

	/**
	 * Copies every edit into introTexts under its own book id and shows the cancel icon only while
	 * the text is not empty.
	 */
	private class IntroWatcher implements TextWatcher {
		private String bookId;
		private ImageView cancelImgView;

		public IntroWatcher(String bookId, ImageView cancelImgView) {
			this.bookId = bookId;
			this.cancelImgView = cancelImgView;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			putIntro(bookId, s.toString());
			cancelImgView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
