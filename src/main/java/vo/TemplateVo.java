/*
 * Keeps a template's image, value and selected state all as strings, so checks compare against
 * text such as "1" rather than a boolean.
 */
package vo;

/**
 * One card template; selected is "1" for the current one.
 */
public class TemplateVo {

	private int id;
	private String image;
	private String value;
	private String selected;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}
}
