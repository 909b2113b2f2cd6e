/*
 * Reads the templates JSON bundled as a raw resource and parses it with the collage Gson, so any
 * scrap lists inside are read as image scraps. It then keeps the templates matching the chosen
 * category and hands them to a TemplateAdapter on the pager.
 */
package lab.prada.collage;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.cardinalblue.android.piccollage.model.gson.CollageRoot;

import java.util.ArrayList;
import java.util.List;

import lab.prada.collage.model.CategoryResponse;
import lab.prada.collage.model.TemplatesResponse;
import lab.prada.collage.util.Utils;
import lab.prada.collage.view.adapter.TemplateAdapter;

/**
 * Pages through the templates of the category given as "key_category", or through all of them
 * when none is given.
 */
public class TemplateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);

        // Null when the intent carries no "key_category" extra, and then every template is kept.
        CategoryResponse.Category category = (CategoryResponse.Category) getIntent().getSerializableExtra("key_category");
        String json = new String(Utils.toBytes(getResources().openRawResource(R.raw.templates)));
        TemplatesResponse response = CollageRoot.versionedTypeAdapterGson(CollageRoot.VersionEnum.V5)
                .fromJson(json, TemplatesResponse.class);
        List<TemplatesResponse.Template> templates = new ArrayList<>();
        for (TemplatesResponse.Template t : response.templates) {
            // The category's id is compared, so a template whose category id is null never matches
            // a chosen category.
            if (category == null || category.id.equals(t.categoryId)) {
                templates.add(t);
            }
        }

        TemplateAdapter adapter = new TemplateAdapter(getSupportFragmentManager());
        ((ViewPager) findViewById(R.id.pager)).setAdapter(adapter);
        adapter.setTemplates(templates);
    }
}
