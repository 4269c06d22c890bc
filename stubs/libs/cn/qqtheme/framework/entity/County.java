// Stand-in for AndroidPicker's County bean (filled by fastjson from /api/provinces).
package cn.qqtheme.framework.entity;

public class County extends Area {
}
