/**
 * Describes one text field: label, starting text, editable and password flags, style, and a
 * maxSize that defaults to 255. buildInputBox turns each spec into a TextField, using label, text,
 * maxSize and the two flags. The constructor stores its striked argument in courier. toString
 * appends "(label: text)" to Object's default string.
 */
public final class TextFieldSpec {
	public String text = null;
	public String label = null;
	public boolean editable = false;
	public boolean password = false;
	public String courier = null;
	public TextStyle style = null;
	public int maxSize = 255;

	public TextFieldSpec(String label, String text, boolean editable,
			boolean password, String striked, TextStyle style, int maxSize) {
		this.label = label;
		this.text = text;
		this.editable = editable;
		this.password = password;
		this.courier = striked;
		this.style = style;
		this.maxSize = maxSize;
	}

	public TextFieldSpec() {
	}

	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString()).append(" ");
		sb.append("(").append(label).append(": ").append(text).append(")");
		return sb.toString();
	}
}
