package iotservice.ui;

import java.awt.Component;

import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class RadioButtonRender extends JRadioButton implements TableCellRenderer {
	private static final long serialVersionUID = 1L;

	public RadioButtonRender() {
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		setSelected("1".equals(String.valueOf(value)));
		setBackground(table.getBackground());
		return this;
	}
}
