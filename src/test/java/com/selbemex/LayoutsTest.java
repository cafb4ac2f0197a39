/*
 * Inflates every layout XML under src/main/res/layout in a Robolectric host activity and keeps
 * each layout's full view tree. It then reads the Java sources as text to work out which layouts
 * each class can see, and checks every findViewById lookup against those layouts. A class's
 * layouts come from the R.layout names in its own source, the layout named after it, layouts
 * passed in a `new C(...)` statement, layouts whose tags name it, and, at check time, those of its
 * superclasses among the sources. A lookup whose id is in none of them is a fault unless ids.xml
 * declares it. A cast lookup is also a fault when a matching view is not an instance of the cast
 * class, and all faults are reported in one assertion.
 */
package com.selbemex;

import static org.junit.Assert.*;

import android.support.v4.app.FragmentActivity;
import android.view.*;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.wowsai.crafter4Android.qz.R;

/**
 * Every layout inflates, and each view the code looks up (findViewById(R.id.x) and its cast) is in the layouts that
 * code uses, of the cast type. Triples come from the sources; a class's layouts: those it names or is named after,
 * those its creators hand it (new C(.., R.layout.x)), its superclasses', and the layouts that hold it (a widget).
 */
public class LayoutsTest extends AppTestBase {

    /**
     * Group 1 is an optional cast class name and group 2 the id. For `(TextView)
     * v.findViewById(R.id.tv_a)` the groups are TextView and tv_a; the lazy receiver part also
     * lets a cast stand before a chain such as getView().findViewById.
     */
    static final Pattern LOOKUP = Pattern.compile(
            "(?:\\(\\s*([A-Z][\\w.]*)\\s*\\)\\s*)?[\\w.()\\[\\]]*?\\s*\\.?\\s*findViewBy(?:Id|ID)\\s*\\(\\s*R\\.id\\.(\\w+)\\s*\\)");
    static final Pattern LAYOUT = Pattern.compile("R\\.layout\\.(\\w+)");

    @Test
    public void layoutsHoldTheViewsTheCodeLooksUp() throws Exception {
        // One set-up FragmentActivity serves as the Context for every inflation.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Map<String, List<View>> inflated = new HashMap<>();
        for (File f : new File("src/main/res/layout").listFiles()) {
            String name = f.getName().replace(".xml", ""), xml = read(f.toPath());
            FrameLayout parent = new FrameLayout(host);
            // The resource id is read by reflection from the R.layout field named after the file,
            // so a file without such a field throws here. A <merge> root can only be inflated with
            // attachToRoot true, so its views are then collected from the parent FrameLayout.
            View v = LayoutInflater.from(host).inflate(R.layout.class.getField(name).getInt(null), parent, xml.contains("<merge"));
            // all walks the tree depth-first, so each list holds the root and every descendant.
            inflated.put(name, all(xml.contains("<merge") ? parent : v, new ArrayList<>()));
        }

        Map<String, String> sources = new HashMap<>();
        try (Stream<Path> s = Files.walk(Paths.get("src/main/java"))) {
            for (Path p : s.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList())) {
                String name = p.getFileName().toString().replace(".java", "");
                // Comments are stripped so commented-out code yields no lookups, and whitespace is
                // collapsed to single spaces so the patterns can match across line breaks. Sources
                // are keyed by simple file name.
                sources.put(name, read(p).replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("(?m)^\\s*//.*$", "")
                        .replaceAll("\\s+", " "));
            }
        }
        Map<String, Set<String>> layouts = new HashMap<>();
        for (String c : sources.keySet()) {
            layouts.put(c, new LinkedHashSet<>(find(LAYOUT, sources.get(c))));
            // Only a lowercase-to-uppercase boundary gets an underscore, e.g. ActivityOpusDetail
            // gives activity_opus_detail, which is added only if that layout was inflated.
            String named = c.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(); // PageOpus: page_opus
            layouts.get(c).addAll(inflated.containsKey(named) ? Arrays.asList(named) : Arrays.asList());
        }
        // Splitting on semicolons keeps a constructor call and the R.layout names passed to it in
        // one statement. `new ItemAdapter(ctx, list, R.layout.item)` gives ItemAdapter the layout
        // item, if ItemAdapter is a scanned source.
        for (String src : sources.values()) {
            for (String stmt : src.split(";")) {
                for (String made : find(Pattern.compile("new (\\w+) ?\\("), stmt)) {
                    if (layouts.containsKey(made)) {
                        layouts.get(made).addAll(find(LAYOUT, stmt));
                    }
                }
            }
        }
        for (String l : inflated.keySet()) {
            // Each element tag or class="..." attribute names a view class, and the lazy prefix
            // drops the package. <com.selbemex.view.ui.RefreshListView yields RefreshListView, so
            // a layout that holds a custom widget becomes one of that widget's layouts.
            for (String tag : find(Pattern.compile("(?:<|class=\")[\\w.]*?(\\w+)[\\s\"/>]"),
                    read(Paths.get("src/main/res/layout", l + ".xml")))) {
                if (layouts.containsKey(tag)) {
                    layouts.get(tag).add(l);
                }
            }
        }

        // ids.xml: the ids that code gives to views it builds (or finds in a caller's layout)
        String madeInCode = read(Paths.get("src/main/res/values/ids.xml"));
        List<String> faults = new ArrayList<>();
        Map<String, Class<?>> types = new HashMap<>();
        int checked = 0;
        for (String c : sources.keySet()) {
            Set<String> mine = new LinkedHashSet<>();
            // Walks the extends chain and adds each ancestor's layouts; it stops once superOf
            // finds no parent among the scanned sources.
            for (String k = c; k != null; k = superOf(sources, k)) {
                mine.addAll(layouts.get(k));
            }
            Matcher m = LOOKUP.matcher(sources.get(c));
            while (!mine.isEmpty() && m.find()) { // a class with no layouts is made by nothing
                String id = m.group(2);
                // An id with no R.id field makes getField throw, which fails the test at once.
                int rid = R.id.class.getField(id).getInt(null);
                // One id can match views in several of the class's layouts; the cast is checked
                // against each of them.
                List<View> found = mine.stream().flatMap(l -> inflated.get(l).stream()).filter(v -> v.getId() == rid)
                        .collect(Collectors.toList());
                checked++;
                if (found.isEmpty()) {
                    // An id missing from every layout is still accepted when ids.xml names it in
                    // quotes.
                    if (!madeInCode.contains("\"" + id + "\"")) {
                        faults.add(c + ": R.id." + id + " is in none of " + mine);
                    }
                } else if (m.group(1) != null) {
                    // Resolution is cached per class and cast name, since the same cast in one
                    // source always resolves to the same class.
                    Class<?> type = types.computeIfAbsent(c + " " + m.group(1), k -> type(m.group(1), sources.get(c), c));
                    for (View v : found) {
                        if (!type.isInstance(v)) {
                            faults.add(c + ": R.id." + id + " is a " + v.getClass().getSimpleName() + ", cast to "
                                    + m.group(1) + " (" + mine + ")");
                        }
                    }
                }
            }
        }
        // The count guards against a scan that matches almost nothing and would pass the fault
        // check vacuously.
        assertTrue("lookups checked: " + checked, checked > 800);
        assertTrue(String.join("\n", faults), faults.isEmpty());
        // ActivityAboutUserLevel loads its picture by number
        assertEquals(2130837872, R.drawable.level_present);
    }

    /**
     * Finds the extends clause of class c before its opening brace and drops any package prefix.
     * `class PageOpus extends com.x.BasePage {` gives BasePage; the result is null when there is
     * no clause or the parent is not a scanned source.
     */
    static String superOf(Map<String, String> sources, String c) {
        Matcher m = Pattern.compile("class " + c + "\\b[^{]*?extends ([\\w.]+)").matcher(sources.get(c));
        String s = m.find() ? m.group(1).replaceAll(".*\\.", "") : null;
        return sources.containsKey(s) ? s : null;
    }

    /** The class a cast names, through the file's imports and package, or android.widget/view. */
    static Class<?> type(String name, String src, String self) {
        // head is the first segment of a dotted name, so Outer.Inner resolves through an import
        // ending in .Outer. A wildcard import has its .* stripped and gets the name appended.
        String head = name.replaceAll("\\..*", "");
        List<String> tries = new ArrayList<>(Arrays.asList(name, "android.widget." + name, "android.view." + name));
        for (String imp : find(Pattern.compile("(?:package|import) ([\\w.]+?)(?:\\.\\*)?;"), src)) {
            tries.add(imp.endsWith("." + head) ? imp + name.substring(head.length()) : imp + "." + name);
        }
        for (String t : tries) {
            // The $ form is the binary name of a nested class, e.g. a.Outer.Inner is also tried as
            // a.Outer$Inner.
            for (String n : new String[]{t, t.replaceFirst("\\.(\\w+)$", "\\$$1")}) { // a nested class too
                try {
                    return Class.forName(n);
                } catch (ClassNotFoundException e) {
                }
            }
        }
        // Reached only when no candidate name loads.
        throw new AssertionError(name + " cast in " + self + " names no class");
    }

    /**
     * Collects group 1 of every match in order, duplicates included.
     */
    static List<String> find(Pattern p, String s) {
        List<String> r = new ArrayList<>();
        for (Matcher m = p.matcher(s); m.find(); ) {
            r.add(m.group(1));
        }
        return r;
    }

    /**
     * Pre-order walk: the view first, then each child's subtree, all added to into, which is
     * returned.
     */
    static List<View> all(View v, List<View> into) {
        into.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all(((ViewGroup) v).getChildAt(i), into);
            }
        }
        return into;
    }

    static String read(Path p) throws java.io.IOException {
        return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
    }
}
