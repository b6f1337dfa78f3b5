/*
 * Adds nothing to JTextPane beyond a serial version id.
 */
package ui;

import javax.swing.JTextPane;

/**
 * 控制台和输入框使用的文本面板
 */
public class MyTextPane extends JTextPane {
    private static final long serialVersionUID = 1L;
}
