/*
 * Plain public fields for one search hit: profile, last login, position, distance and whether the
 * map shows it.
 */
package model;

// 検索結果 (一覧・地図で共通の1行)
public class MapItem {
    public int userId;
    public String nickName;
    // 0: 男性 1: 女性
    public int sex;
    public String imageUrl;
    public String selfIntroduction;
    public String lastLogin;
    public double latitude;
    public double longitude;
    // km
    public double distance;
    public boolean showOnMap;
}
