/*
 * Builds an input panel with a title label above a scroll pane that wraps the given text pane at
 * the requested size.
 */
package ui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * 输入页：标题在上，下面是带滚动条的输入框
 */
public class MyOutMessagePane extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * @param title  输入框上方的标题
     * @param pane   输入框
     * @param width  滚动区域的宽度
     * @param height 滚动区域的高度
     */
    public MyOutMessagePane(String title, JTextPane pane, int width, int height) {
        // BorderLayout gives the label the top edge at its natural height and lets the scroll pane
        // fill the rest.
        super(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(pane);
        scrollPane.setPreferredSize(new Dimension(width, height));
        add(new JLabel(title), BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
    }
}
