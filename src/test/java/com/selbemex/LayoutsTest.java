package com.selbemex;

import static org.junit.Assert.*;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.wowsai.crafter4Android.qz.R;

/**
 * Every layout inflates, and each view the code looks up (findViewById(R.id.x), with the cast it
 * makes) is in a layout that code uses, of a type the cast takes. The (class, id, type) triples
 * come from the sources; a class's layouts are those it names, those its creators hand it
 * (new C(.., R.layout.x)), its superclasses' and, for a widget, the layouts that hold it.
 */
public class LayoutsTest extends AppTestBase {

    static final Pattern LOOKUP = Pattern.compile(
            "(?:\\(\\s*([A-Z][\\w.]*)\\s*\\)\\s*)?[\\w.()\\[\\]]*?\\s*\\.?\\s*findViewBy(?:Id|ID)\\s*\\(\\s*R\\.id\\.(\\w+)\\s*\\)");
    static final Pattern LAYOUT = Pattern.compile("R\\.layout\\.(\\w+)");

    @Test
    public void layoutsHoldTheViewsTheCodeLooksUp() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Map<String, List<View>> inflated = new HashMap<>();
        for (File f : new File("src/main/res/layout").listFiles()) {
            String name = f.getName().replace(".xml", ""), xml = read(f.toPath());
            FrameLayout parent = new FrameLayout(host);
            View v = LayoutInflater.from(host).inflate(R.layout.class.getField(name).getInt(null), parent, xml.contains("<merge"));
            inflated.put(name, all(xml.contains("<merge") ? parent : v, new ArrayList<>()));
        }

        Map<String, String> sources = new HashMap<>();
        try (Stream<Path> s = Files.walk(Paths.get("src/main/java"))) {
            for (Path p : s.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList())) {
                String name = p.getFileName().toString().replace(".java", "");
                sources.put(name, read(p).replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("(?m)^\\s*//.*$", "")
                        .replaceAll("\\s+", " "));
            }
        }
        Map<String, Set<String>> layouts = new HashMap<>();
        for (String c : sources.keySet()) {
            layouts.put(c, new LinkedHashSet<>(find(LAYOUT, sources.get(c))));
            String named = c.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(); // PageOpus: page_opus
            if (inflated.containsKey(named)) {
                layouts.get(c).add(named);
            }
        }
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
            for (String k = c; k != null; k = superOf(sources, k)) {
                mine.addAll(layouts.get(k));
            }
            if (mine.isEmpty()) {
                continue; // made by nothing (or built in code): no layout to hold its views
            }
            Matcher m = LOOKUP.matcher(sources.get(c));
            while (m.find()) {
                String id = m.group(2);
                int rid = R.id.class.getField(id).getInt(null);
                List<View> found = new ArrayList<>();
                for (String l : mine) {
                    for (View v : inflated.get(l)) {
                        if (v.getId() == rid) {
                            found.add(v);
                        }
                    }
                }
                checked++;
                if (found.isEmpty()) {
                    if (!madeInCode.contains("\"" + id + "\"")) {
                        faults.add(c + ": R.id." + id + " is in none of " + mine);
                    }
                } else if (m.group(1) != null) {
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
        assertTrue("lookups checked: " + checked, checked > 800);
        assertTrue(String.join("\n", faults), faults.isEmpty());
        // ActivityAboutUserLevel loads its picture by number
        assertEquals(2130837872, R.drawable.level_present);
    }

    static String superOf(Map<String, String> sources, String c) {
        Matcher m = Pattern.compile("class " + c + "\\b[^{]*?extends ([\\w.]+)").matcher(sources.get(c));
        String s = m.find() ? m.group(1).replaceAll(".*\\.", "") : null;
        return sources.containsKey(s) ? s : null;
    }

    /** The class a cast names, through the file's imports, its package and the usual android ones. */
    static Class<?> type(String name, String src, String self) {
        List<String> tries = new ArrayList<>();
        tries.add(name);
        for (String imp : find(Pattern.compile("import ([\\w.]+);"), src)) {
            if (imp.endsWith("." + name.replaceAll("\\..*", ""))) {
                tries.add(imp + name.substring(name.replaceAll("\\..*", "").length()));
            }
        }
        for (String pkg : find(Pattern.compile("(?:package|import) ([\\w.]+?)(?:\\.\\*)?;"), src)) {
            tries.add(pkg + "." + name);
        }
        for (String pkg : new String[]{"android.widget.", "android.view.", "android.webkit."}) {
            tries.add(pkg + name);
        }
        for (String t : tries) {
            for (String n : new String[]{t, t.replaceFirst("\\.(\\w+)$", "\\$$1")}) { // a nested class too
                try {
                    return Class.forName(n);
                } catch (ClassNotFoundException e) {
                }
            }
        }
        throw new AssertionError(name + " cast in " + self + " names no class");
    }

    static List<String> find(Pattern p, String s) {
        List<String> r = new ArrayList<>();
        for (Matcher m = p.matcher(s); m.find(); ) {
            r.add(m.group(1));
        }
        return r;
    }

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
