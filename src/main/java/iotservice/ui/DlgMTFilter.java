/*
 * Borderless, always-on-top filter bar that drives the table filter of a FrameMain. The Filter
 * button passes the typed text to fm.setTableFilter. Clear passes null to the same method, and
 * Close does what Clear does and then hides the bar.
 */
package iotservice.ui;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import util.Lang;

public class DlgMTFilter extends JDialog
{
	private static final long	serialVersionUID	= 1L;
	private final JPanel		contentPanel		= new JPanel();
	private JTextField			txtFilter;

	public DlgMTFilter(FrameMain fm, Rectangle bounds)
	{
		setAlwaysOnTop(true);
		setUndecorated(true);
		int width = bounds.width;
		int height = bounds.height;

		int left = bounds.x;
		int top = bounds.y;

		// The size is fixed at 551x55 and replaces the width and height just read from bounds; the
		// bounds are still used below to place the bar.
		width = 551;
		height = 55;

		// Place the bar in the bottom-right corner of the given bounds
		left += bounds.width;
		left -= width;

		top += bounds.height;
		top -= height;

		// Example: bounds (0, 0, 1000, 700) give left = 0 + 1000 - 551 = 449 and top = 0 + 700 -
		// 55 = 645.
		setBounds(left, top, width, height);

		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		{
			txtFilter = new JTextField();
			txtFilter.setBounds(14, 13, 205, 24);
			contentPanel.add(txtFilter);
			txtFilter.setColumns(10);
		}
		{
			JButton btnFilter = new JButton(Lang.FILTER[Lang.lang]);
			btnFilter.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					fm.setTableFilter(txtFilter.getText());
				}
			});
			btnFilter.setBounds(229, 12, 87, 27);
			contentPanel.add(btnFilter);
		}
		{
			JButton btnClear = new JButton(Lang.CLEAR[Lang.lang]);
			btnClear.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					// Clearing only resets the table filter through setTableFilter(null); the
					// typed text stays in the field for reuse.
					fm.setTableFilter(null);
				}
			});
			btnClear.setBounds(331, 12, 87, 27);
			contentPanel.add(btnClear);
		}
		{
			JButton btnClose = new JButton(Lang.CLOSE[Lang.lang]);
			btnClose.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					fm.setTableFilter(null);
					setVisible(false);
				}
			});

			btnClose.setBounds(432, 12, 87, 27);
			contentPanel.add(btnClose);
		}
	}
}
