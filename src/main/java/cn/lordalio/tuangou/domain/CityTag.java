/*
 * Serializable tree node for a place: id and tag_name label it, count is text, and tags holds
 * child nodes of the same type, so one node can contain nested areas.
 */
package cn.lordalio.tuangou.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 城市, 商圈及其下级区域
 */
public class CityTag implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer id;
	private String tag_name;
	private String count;
	/**
	 * Starts as an empty list, so a node built by the first two constructors never returns null
	 * from getTags; the list constructor and setTags can still store null.
	 */
	private List<CityTag> tags = new ArrayList<CityTag>();

	public CityTag() {
	}

	public CityTag(Integer id, String tag_name, String count) {
		this.id = id;
		this.tag_name = tag_name;
		this.count = count;
	}

	public CityTag(Integer id, String tag_name, List<CityTag> tags) {
		this.id = id;
		this.tag_name = tag_name;
		this.tags = tags;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public List<CityTag> getTags() {
		return tags;
	}

	public void setTags(List<CityTag> tags) {
		this.tags = tags;
	}
}
