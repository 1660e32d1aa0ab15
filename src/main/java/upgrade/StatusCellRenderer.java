package upgrade;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

/**
 * The status column of the device table (UpDevice.geStringtStatus()):
 * success in green, failures in red, an upgrade in progress in blue.
 */
public class StatusCellRenderer extends JTextField implements TableCellRenderer {
	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		setEditable(false);
		String str = (String) value;
		if (str.equals("Success")) {
			setForeground(new Color(0, 128, 0));
		} else if (str.endsWith("Failed")) {
			setForeground(Color.red);
		} else {
			setForeground(Color.blue);
		}
		setText(str);

		if (isSelected) {
			setBackground(new Color(184, 207, 229));
		} else {
			setBackground(Color.white);
		}
		return this;
	}
}
