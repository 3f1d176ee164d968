/*
 * Collapses live channels that share a category and display name into one entry and keeps the
 * highest-ranked quality variant. It then answers questions about a channel's variants for a
 * quality menu. The grouping lives in one static map filled by group, so the variant and menu
 * methods reflect the most recent group call. A channel absent from that map counts as its own
 * only variant. Menu indices are positional: 0 is AUTO, the last is the channel menu, and those in
 * between are distinct quality labels in rank order.
 */
package com.renbelio.ottpro.ui.player;

import com.renbelio.ottpro.data.model.LiveChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Quando a categoria tem o canal e suas variações (FHD, HD, SD), o app mostra
 * UMA entrada e escolhe automaticamente a melhor qualidade disponível.
 * O menu de canais fica separado no player.
 */
public final class AdaptiveLive {

    private static final LinkedHashMap<String, List<LiveChannel>> groups = new LinkedHashMap<>();

    private AdaptiveLive() {}

    public static List<LiveChannel> group(List<LiveChannel> channels) {
        // Each call throws away the previous grouping.
        groups.clear();
        for (int i = 0; i < channels.size(); i++) {
            LiveChannel channel = channels.get(i);
            String key = key(channel);
            List<LiveChannel> list = groups.get(key);
            if (list == null) {
                list = new ArrayList<>();
                groups.put(key, list);
            }
            list.add(channel);
        }

        ArrayList<LiveChannel> result = new ArrayList<>(groups.size());
        Comparator<LiveChannel> comparator = new AdaptiveRankComparator();
        for (List<LiveChannel> list : groups.values()) {
            // Sorting puts the highest rank first and keeps input order among ties. For example,
            // SD, FHD and HD become FHD, HD, SD, and FHD is the entry returned.
            Collections.sort(list, comparator);
            result.add(list.get(0));
        }
        return result;
    }

    public static List<LiveChannel> variants(LiveChannel channel) {
        List<LiveChannel> list = groups.get(key(channel));
        if (list == null) {
            // The stored list itself is returned for grouped channels, and a one-element list
            // otherwise.
            return Collections.singletonList(channel);
        }
        return list;
    }

    public static LiveChannel autoVariant(LiveChannel channel) {
        List<LiveChannel> variants = variants(channel);
        if (variants.isEmpty()) return channel;
        return variants.get(0);
    }

    public static boolean hasVariants(LiveChannel channel) {
        return variants(channel).size() > 1;
    }

    public static CharSequence[] menuOptions(LiveChannel current) {
        List<LiveChannel> variants = variants(current);
        ArrayList<CharSequence> options = new ArrayList<>();
        options.add("AUTO");
        for (int i = 0; i < variants.size(); i++) {
            String quality = qualityText(variants.get(i));
            // Repeated labels collapse, so variants FHD, HD, HD give AUTO, FHD, HD, MENU DE
            // CANAIS.
            if (!options.contains(quality)) options.add(quality);
        }
        options.add("MENU DE CANAIS");
        return options.toArray(new CharSequence[options.size()]);
    }

    public static String qualityText(LiveChannel channel) {
        if (channel != null) {
            String label = channel.qualityLabel();
            if (label != null) return label;
        }
        // A channel with no quality label, or a null channel, shows as PADRÃO.
        return "PADR\u00c3O";
    }

    public static boolean isChannelsChoice(LiveChannel current, int index) {
        // The last option is always the channel menu, so with four options index 3 means the
        // channel menu.
        return index == menuOptions(current).length - 1;
    }

    public static LiveChannel variantForChoice(LiveChannel current, int choice) {
        if (choice == 0) return autoVariant(current);
        CharSequence[] options = menuOptions(current);
        // The channel-menu index and anything beyond it yield no variant.
        if (choice >= options.length - 1) return null;

        String selected = options[choice].toString();
        List<LiveChannel> variants = variants(current);
        // The first variant in rank order with the chosen label wins. With the options above,
        // choice 2 picks the first HD channel.
        for (int i = 0; i < variants.size(); i++) {
            LiveChannel channel = variants.get(i);
            if (selected.equals(qualityText(channel))) {
                return channel;
            }
        }
        return null;
    }

    public static LiveChannel nextVariant(LiveChannel base, LiveChannel current) {
        List<LiveChannel> variants = variants(base);
        for (int i = 0; i < variants.size(); i++) {
            // Channels are matched by id, and the result is null when current is the last variant
            // or not in the list.
            if (variants.get(i).getId() == current.getId()) {
                if (i + 1 < variants.size()) {
                    return variants.get(i + 1);
                }
                break;
            }
        }
        return null;
    }

    public static LiveChannel nextSameQualityVariant(LiveChannel baseChannel, LiveChannel current) {
        LiveChannel next = nextVariant(baseChannel, current);
        // A following variant is returned only when it has the same quality label as the current
        // one.
        if (next != null && qualityText(current).equals(qualityText(next))) {
            return next;
        }
        return null;
    }

    public static int rank(LiveChannel channel) {
        String label = channel.qualityLabel();
        // Order from best: FHD 700, HD 600, SD 500, then no label and FHDR at 450, H265 425, 4K
        // 300, and any other label 200.
        if (label == null) return 450;
        if ("FHD".equals(label)) return 700;
        if ("FHDR".equals(label)) return 450;
        if ("H265".equals(label)) return 425;
        if ("HD".equals(label)) return 600;
        if ("SD".equals(label)) return 500;
        if ("4K".equals(label)) return 300;
        return 200;
    }

    private static String key(LiveChannel channel) {
        String category = channel.getCategoryId();
        if (category == null) category = "";
        // For example, category "7" and name " Globo " give the key "7|GLOBO", while a null
        // category gives "|GLOBO".
        return category + "|" + channel.displayName().trim().toUpperCase(Locale.ROOT);
    }
}
