/*
 * A full-width dialog where a signed-in user rates a book with a star bar; the live score shown is
 * twice the star mark, truncated to an int. Confirming posts the score and book id to the book
 * action URL, then shows the server's info text or a failure message, and either outcome closes
 * the dialog. A user who is not signed in is sent to the login screen instead, and the dialog
 * stays open.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.display.UserManager;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.net.manager.JsonCallback;
import com.nornenix.ebook.app.ui.activity.LoginActivity;
import com.nornenix.ebook.app.utils.SafeClickListener;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StarRateDialog extends AppCompatDialog{

    private TextView scoreText ;
    private StarBar starBar ;
    /**
     * Id of the book being rated, captured in bindBook and read by submitScore.
     */
    private String bookId ;
    public StarRateDialog(Context context, Book book) {
        super(context, R.style.signin_dialog_style);
        bindBook(book) ;
    }

    private void bindBook(Book book) {
        setContentView(R.layout.dialog_start_view);
        getWindow().getAttributes().width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;

        TextView title = (TextView) findViewById(R.id.dialog_star_title) ;
        BookImageView imageView = (BookImageView) findViewById(R.id.dialog_star_image) ;
        //显示评分
        scoreText = (TextView) findViewById(R.id.dialog_star_value);
        // The score label starts at 0 until the star bar reports a change.
        scoreText.setText(ResourceUtils.getString(R.string.book_detail_dialog_score_txt, "0"));
        starBar = (StarBar) findViewById(R.id.dialog_star_view);
        starBar.setOnStarChangeListener(new StarBar.OnStarChangeListener() {
            @Override
            public void onStarChange(float mark)
            {
                // For example, a mark of 3.5 stars shows 7, and 2.25 shows (int)4.5 = 4.
                scoreText.setText(ResourceUtils.getString(R.string.book_detail_dialog_score_txt, String.valueOf((int)(mark * 2))));
            }
        });

        title.setText(book.getName());
        bookId = book.getId() ;
        ImageLoaderHelper.displayImage(book.getImg(), imageView);

        findViewById(R.id.dialog_star_ok).setOnClickListener(clickListener);
        findViewById(R.id.dialog_star_cancel).setOnClickListener(clickListener);
    }


    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(View v) {
            switch (v.getId())
            {
                case R.id.dialog_star_ok:

                    // The login check comes before the score is read, so a signed-out user gets
                    // the login screen while the dialog and its stars stay as they were.
                    if (!UserManager.getInstance().isLogin())
                    {
                        Intent intent = new Intent(getContext(), LoginActivity.class) ;
                        AppNavigator.getInstance().startActivity(getContext(), intent);
                        return ;
                    }

                    // Uses the same doubling as the label, so the number sent matches the one the
                    // user saw.
                    int score = (int) (starBar.getStarMark() * 2);
                    // A zero score sends nothing and leaves the dialog open, so the OK button has
                    // no effect until a star is chosen.
                    if (score != 0)
                    {
                        submitScore(score) ;
                    }

                    break;

                case R.id.dialog_star_cancel:

                    dismiss();
                    break;
            }
        }
    };

    private void submitScore(int score) {
        Map<String,String> param = new HashMap<>();
        // The rated book goes with the action and the score.
        param.put("action", "vote");
        param.put("bookid", bookId);
        param.put("score", String.valueOf(score));
        // The POST shows a loading indicator while it runs, and each callback closes the dialog
        // when the request ends.
        DownloadManager.create(getContext(), DownloadManager.RequestMethod.post)
                .showLoading(true)
                .url(ApiUrls.getBookActionUrl())
                .params(param)
                .execute(new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            // If the response has no data object, the next line throws and is
                            // caught, so the info toast is skipped but the dialog still closes.
                            JSONObject dataObject = jsonObject.optJSONObject("data") ;
                            dataObject.optInt("result");
                            String info = jsonObject.optString("info");
                            ToastUtils.show(info);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Dismiss sits outside the try, so the dialog closes whether or not
                        // parsing succeeded.
                        dismiss();
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        // A fixed failure message is shown rather than errMsg.
                        ToastUtils.show(R.string.book_detail_dialog_grade_failed_txt);
                        dismiss();
                    }
                });
    }
}
