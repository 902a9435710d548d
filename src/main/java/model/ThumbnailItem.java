/*
 * Plain holder for one thumbnail hit: id, sex, image URL, online flag and introduction.
 */
package model;

// サムネイル検索結果
public class ThumbnailItem {
    public int id;
    public int sex;
    public String thumbnailUrl;
    public boolean online;
    public String introduction;
}
