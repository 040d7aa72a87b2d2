/*
 * Holds the views of the details description panel and fills them from a ResponseMovie.
 * ButterKnife binds the annotated fields in the constructor. bind then sets the title, a quality
 * label chosen by App preferences, a bullet-separated line of facts and a row of rounded genre
 * chips. Both dynamic rows are cleared before they are refilled, so binding the same holder again
 * does not stack views.
 */
package to.vnext.andromeda.ui.detail;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.leanback.widget.Presenter;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import to.vnext.andromeda.App;
import to.vnext.andromeda.R;
import to.vnext.andromeda.data.models.PaletteColors;
import to.vnext.andromeda.data.models.ResponseMovie;

public class DetailViewHolder extends Presenter.ViewHolder {
    @BindView(R.id.movie_title) TextView mTitle;
    @BindView(R.id.movie_quality) TextView mQuality;
    @BindView(R.id.details) LinearLayout mDetailsLayout;
    @BindView(R.id.overview_wrapper) ScrollView mOverviewWrapper;
    @BindView(R.id.overview) TextView mOverview;
    @BindView(R.id.tagline) TextView mTagline;
    @BindView(R.id.overview_label) TextView mOverviewLabel;
    @BindView(R.id.genres) LinearLayout mGenresLayout;

    /**
     * Kept so bind can reach resources and a context when it creates views.
     */
    private final View itemView;

    private PaletteColors paletteColors;

    public DetailViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
        this.itemView = itemView;
    }

    /**
     * Changes the passed palette in place: the title colour becomes fully opaque and the text
     * colour gets alpha 200. Repeated calls give the same result, because the alpha is replaced,
     * not scaled.
     */
    public void setPaletteColors(PaletteColors paletteColors) {
        this.paletteColors = paletteColors;
        paletteColors.setTitleColor(  ColorUtils.setAlphaComponent(paletteColors.getTitleColor(), 255));
        paletteColors.setTextColor(  ColorUtils.setAlphaComponent(paletteColors.getTextColor(), 200));
    }

    public void bind(ResponseMovie movie) {
        // Dimensions are truncated to whole pixels for margins and padding; the corner radius
        // stays a float.
        int genreSpacing = (int) itemView.getResources().getDimension(R.dimen.full_padding);
        int detailSpacing = (int) itemView.getResources().getDimension(R.dimen.half_padding);
        float genreCornerRadius = itemView.getResources().getDimension(R.dimen.genre_corner);

        // Nothing changes when the movie or its title is null, so the views keep what the previous
        // bind left.
        if (movie != null) {
            if (movie.getTitle() != null) {
                movie.getPaletteColors();

                mTitle.setMaxLines(2);
                mTitle.setText(movie.getTitle());

                // Made visible first because an earlier bind may have hidden it.
                mQuality.setVisibility(View.VISIBLE);
                // With all versions shown, every available format is listed, so HD plus 3D gives
                // "(HD, 3D)". Otherwise one format is picked: the preferred one of UHD or HD when
                // present, then UHD, HD, 3D in that order. For example, preferUHD false with only
                // UHD falls to the third branch and gives "(UHD)".
                if (App.displayAllVersions()) {
                    List<String> quality = new ArrayList<>();
                    if (movie.hasHD()) quality.add("HD");
                    if (movie.hasUHD()) quality.add("UHD");
                    if (movie.has3D()) quality.add("3D");
                    if (!quality.isEmpty())
                        mQuality.setText("(" + String.join(", ", quality) + ")");
                    else mQuality.setVisibility(View.GONE);
                } else if (App.preferUHD() && movie.hasUHD()) {
                    mQuality.setText("(UHD)");
                } else if (!App.preferUHD() && movie.hasHD()) {
                    mQuality.setText("(HD)");
                } else if (movie.hasUHD()) {
                    mQuality.setText("(UHD)");
                } else if (movie.hasHD()) {
                    mQuality.setText("(HD)");
                } else if (movie.has3D()) {
                    mQuality.setText("(3D)");
                } else {
                    mQuality.setVisibility(View.GONE);
                }
                mDetailsLayout.removeAllViews();
                List<String> detailList = new ArrayList<>();

                // A rating of exactly zero counts as absent. Otherwise one decimal is shown, so
                // 7.46 becomes 7.5 with the default locale's decimal separator.
                if (movie.getRating() != 0) {
                    detailList.add(String.format("TMDb %.1f ★", movie.getRating()));
                }
                // Checks the release date but shows getYear as a plain string.
                if (movie.getReleaseDate() != null)
                    detailList.add(String.format(Locale.getDefault(), "%s", movie.getYear()));
                if (movie.getRuntime() != null) detailList.add(String.format("%s Min", movie.getRuntime()));
                if (movie.getAge() != null) detailList.add(String.format("FSK %s", movie.getAge()));


                for (int i = 0; i < detailList.size(); i++) {
                    if (detailList.get(i) == null) detailList.remove(i);
                }

                // Every fact after the first is preceded by its own bullet TextView, so three
                // facts add five views: fact, bullet, fact, bullet, fact.
                for (int i = 0; i < detailList.size(); i++) {
                    if (i != 0) {
                        TextView bullet = new TextView(itemView.getContext());
                        bullet.setText(" ○ ");

                        // Bullets and facts both wrap their content and get half_padding as a
                        // right margin only.
                        LinearLayout.LayoutParams paramText = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        paramText.setMargins(0, 0, detailSpacing, 0);
                        bullet.setLayoutParams(paramText);

                        mDetailsLayout.addView(bullet);
                    }
                    TextView dynamicTextView = new TextView(itemView.getContext());
                    dynamicTextView.setText(detailList.get(i));
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    param.setMargins(0, 0, detailSpacing, 0);
                    dynamicTextView.setLayoutParams(param);

                    mDetailsLayout.addView(dynamicTextView);
                }
                mOverview.setText(movie.getOverview());

                mOverviewWrapper.getHeight();

                mGenresLayout.removeAllViews();

                // getGenres must return a list; an empty one leaves the genre row empty.
                List<String> genres = movie.getGenres();

                for(int i = 0; i < genres.size(); i++) {
                    TextView dynamicTextView = new TextView(itemView.getContext());
                    dynamicTextView.setText(genres.get(i));
                    // Each chip gets its own drawable, white at alpha 40 with rounded corners. The
                    // chip is padded by half_padding on every side and spaced from the next by
                    // full_padding.
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                    gradientDrawable.setCornerRadius(genreCornerRadius);
                    gradientDrawable.setColor(ColorUtils.setAlphaComponent(Color.WHITE, 40));
                    dynamicTextView.setPadding(detailSpacing, detailSpacing, detailSpacing, detailSpacing);
                    dynamicTextView.setBackground(gradientDrawable);

                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    param.setMargins(0, 0, genreSpacing, 0);
                    dynamicTextView.setLayoutParams(param);

                    mGenresLayout.addView(dynamicTextView);
                }
            }
        }
    }
}
