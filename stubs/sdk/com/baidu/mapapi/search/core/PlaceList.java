/*
 * Stand-in data for the Baidu map search service, written for this project: the small place list
 * that the POI, suggestion and route stand-ins search and that the location stand-in takes its
 * address from (nearest place). It is not part of the Baidu SDK; no app code uses it.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public final class PlaceList {

    /** One place: name, city with its city code, district, street and position. */
    public static final class Place {
        public final String name, city, cityCode, district, street;
        public final LatLng location;

        Place(String line) {
            String[] f = line.split("\\|");
            city = f[0];
            cityCode = f[1];
            district = f[2];
            street = f[3];
            name = f[4];
            location = new LatLng(Double.parseDouble(f[5]), Double.parseDouble(f[6]));
        }
    }

    /** city | city code | district | street | name | latitude | longitude */
    private static final String[] DATA = {
            "北京市|131|东城区|东长安街|天安门|39.9150|116.4040",
            "北京市|131|东城区|前门大街|前门大街|39.9000|116.4040",
            "北京市|131|东城区|王府井大街|王府井百货大楼|39.9155|116.4170",
            "北京市|131|东城区|东单北大街|东单体育中心|39.9120|116.4190",
            "北京市|131|东城区|毛家湾胡同|北京站|39.9096|116.4335",
            "北京市|131|东城区|东直门内大街|东直门|39.9470|116.4409",
            "北京市|131|东城区|和平里中街|和平里|39.9500|116.4200",
            "北京市|131|西城区|西单北大街|西单商场|39.9134|116.3807",
            "北京市|131|朝阳区|三里屯路|三里屯|39.9380|116.4616",
            "北京市|131|朝阳区|建国门外大街|国贸大厦|39.9151|116.4667",
            "北京市|131|朝阳区|国家体育场南路|国家体育场|39.9986|116.4038",
            "北京市|131|海淀区|中关村大街|中关村|39.9897|116.3228",
            "北京市|131|海淀区|新建宫门路|颐和园|40.0026|116.2818",
            "北京市|131|丰台区|莲花池东路|北京西站|39.9012|116.3287",
            "北京市|131|丰台区|永外大街|北京南站|39.8719|116.3853",
            "上海市|289|黄浦区|人民大道|人民广场|31.2370|121.4800",
            "上海市|289|黄浦区|南京东路|南京东路步行街|31.2352|121.4820",
            "上海市|289|黄浦区|中山东一路|外滩|31.2456|121.4970",
            "上海市|289|浦东新区|陆家嘴环路|陆家嘴|31.2420|121.5080",
            "上海市|289|徐汇区|漕溪北路|徐家汇|31.1990|121.4430",
            "广州市|257|天河区|天河路|天河城|23.1350|113.3300",
            "广州市|257|天河区|林和西路|广州东站|23.1560|113.3310",
            "广州市|257|越秀区|北京路|北京路步行街|23.1300|113.2750",
    };

    private static final List<Place> PLACES = new ArrayList<Place>();

    static {
        for (String line : DATA) {
            PLACES.add(new Place(line));
        }
    }

    private PlaceList() {
    }

    /**
     * The places of the city (a trailing 市 is ignored, so 北京 and 北京市 match; null or empty means
     * every city) whose name, district or street contains every part of the keyword (parts split on
     * blanks, commas and '-').
     */
    public static List<Place> search(String city, String keyword) {
        List<Place> found = new ArrayList<Place>();
        String c = city == null ? "" : city.trim().replaceAll("市$", "");
        String[] parts = keyword == null ? new String[0] : keyword.trim().split("[\\s\\-,]+");
        for (Place p : PLACES) {
            if (!c.isEmpty() && !p.city.replaceAll("市$", "").equals(c)) {
                continue;
            }
            String text = p.name + p.district + p.street;
            boolean all = parts.length > 0 && !parts[0].isEmpty();
            for (String part : parts) {
                all &= text.contains(part);
            }
            if (all) {
                found.add(p);
            }
        }
        return found;
    }

    /** The place nearest to the position. */
    public static Place nearest(LatLng position) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place p : PLACES) {
            double d = DistanceUtil.getDistance(position, p.location);
            if (d < bestDistance) {
                bestDistance = d;
                best = p;
            }
        }
        return best;
    }
}
