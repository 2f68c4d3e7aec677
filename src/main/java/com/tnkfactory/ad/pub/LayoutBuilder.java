package com.tnkfactory.ad.pub;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Builds an ad's views from its layout template. A template node has a "type" (layout, image,
 * text, button, toggle, video, player, rating or web), an optional "key", a frame "x", "y", "w",
 * "h" in fractions of its parent, and optional "text", "tag", "action" (close, exit, tap, control
 * or event), "anim", "edge" (l, r, t, b), "hidden", "toggleAfter" (ms) and "children". The custom
 * layout maps a key to fields that override that node's own.
 */
final class LayoutBuilder {
    final JSONObject rootTemplate;
    final Set<View> closeViews = new HashSet<View>();
    final Set<View> exitViews = new HashSet<View>();
    final Set<View> tapViews = new HashSet<View>();
    final Set<View> controlViews = new HashSet<View>();
    final Set<View> eventViews = new HashSet<View>();
    final Set<AdSlot2> slots = new HashSet<AdSlot2>();
    final Map<String, String> animations = new HashMap<String, String>();
    final Map<String, Integer> viewIds = new HashMap<String, Integer>();
    final Map<String, String> edges = new HashMap<String, String>();
    private final JSONObject custom;
    private final boolean soundOn;

    LayoutBuilder(JSONObject template, JSONObject custom, JSONArray images, boolean soundOn) {
        this.rootTemplate = template;
        this.custom = custom;
        this.soundOn = soundOn;
    }

    View buildView(Context context, int width, int height, JSONObject node, int parentId) throws Exception {
        JSONObject spec = new JSONObject(node.toString());
        String key = spec.optString("key", null);
        JSONObject override = key == null ? null : custom.optJSONObject(key);
        if (override != null) {
            for (Iterator<String> names = override.keys(); names.hasNext(); ) {
                String name = names.next();
                spec.put(name, override.get(name));
            }
        }
        View view = create(context, spec.optString("type", "layout"));
        view.setId(View.generateViewId());
        if (view instanceof TextView && spec.has("text")) {
            ((TextView) view).setText(spec.optString("text"));
        }
        if (spec.has("tag")) {
            view.setTag(spec.optString("tag"));
        }
        if (spec.optBoolean("hidden")) {
            view.setVisibility(View.INVISIBLE);
        }
        if (key != null) {
            viewIds.put(key, view.getId());
            if (spec.has("anim")) {
                animations.put(key, spec.optString("anim"));
            }
            if (spec.has("edge")) {
                edges.put(key, spec.optString("edge"));
            }
            if (spec.has("toggleAfter")) {
                slots.add(new AdSlot2(key, spec.optLong("toggleAfter")));
            }
        }
        switch (spec.optString("action")) {
            case "close": closeViews.add(view); break;
            case "exit": exitViews.add(view); break;
            case "tap": tapViews.add(view); break;
            case "control": controlViews.add(view); break;
            case "event": eventViews.add(view); break;
        }
        JSONArray children = spec.optJSONArray("children");
        if (view instanceof RelativeLayout && children != null) {
            for (int i = 0; i < children.length(); i++) {
                JSONObject child = children.getJSONObject(i);
                int w = (int) (width * child.optDouble("w", 1));
                int h = (int) (height * child.optDouble("h", 1));
                View childView = buildView(context, w, h, child, view.getId());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
                params.leftMargin = (int) (width * child.optDouble("x", 0));
                params.topMargin = (int) (height * child.optDouble("y", 0));
                ((RelativeLayout) view).addView(childView, params);
            }
        }
        if (parentId == -1) {
            view.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        }
        return view;
    }

    private View create(Context context, String type) {
        switch (type) {
            case "image":
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.MATRIX);
                return image;
            case "text":
                TextView text = new TextView(context);
                text.setGravity(Gravity.CENTER_VERTICAL);
                return text;
            case "button":
                return new Button(context);
            case "toggle":
                return new ToggleButton(context);
            case "video":
                VideoControlView video = new VideoControlView(context);
                video.setMuteOnStart(!soundOn);
                return video;
            case "player":
                return new VideoPlayerView(context);
            case "rating":
                return new RatingView(context);
            case "web":
                return new AdWebView(context);
            default:
                return new RelativeLayout(context);
        }
    }
}
