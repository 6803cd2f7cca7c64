/*
 * Builds the main Swing frame: a task tree on the left, a property table above a console in the
 * centre, and a toolbar and menu whose items share one AutoRunAction and one ExecuteUnitAction.
 * Every component is created lazily by its getter and cached in a field, and the constructor's
 * initialize() call builds them all. setTask fills the tree from a Task and hands the task to both
 * actions. Selecting a tree node then updates the property table and the target and unit names
 * used by ExecuteUnitAction. The console shows everything written to System.out and System.err.
 */
package com.velvora.app.datax.gci.ui;

import com.velvora.are.task.ExecuteUnit;
import com.velvora.are.task.Target;
import com.velvora.are.task.Task;
import com.velvora.are.task.TaskObject;
import com.velvora.are.util.Property;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.border.LineBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.BadLocationException;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class MainWindow extends JFrame{
	/**
	 * Used as the window title prefix and passed to the About dialog.
	 */
	private final String productPrompt = "AmarGCI V3.02";
	/**
	 * Null until setTask runs; read whenever a tree node is selected.
	 */
	private Task task = null;

	private JMenuBar mbMain = null;
	private JMenu mTaskAction = null;
	private JMenu mHelp = null;
	private JMenuItem miRunTask = null;
	private JMenuItem miExcuteUnit = null;
	private JPanel jContentPane = null;
	private JTextArea console = null;
	private JScrollPane consolePane = null;
    private JScrollPane taskPane = null;
    private JTree taskTree = null;
    private JToolBar jJToolBarBar = null;
    private JToolBar toolBar = null;
    private JButton btnRunTask = null;
    /**
     * The same instance is attached to the menu item and the toolbar button, so setting its task
     * once covers both.
     */
    private AutoRunAction runTaskAction = null;
    private ExecuteUnitAction executeUnitAction = null;
    private JButton btnExecuteUnit = null;
    private AboutAction aboutAction = null;
    private JSplitPane centerPane = null;
    private JScrollPane taskPropertyPane = null;
    private JTable taskPropertyTable = null;
    /**
     * Shared model of the property table; taskObjectSelectChanged swaps the object it shows.
     */
    private TaskPropertyTableModel taskPropertyTableModel = null;
    private JMenuItem miAbout = null;
    private JProgressBar taskProgress = null;

    /**
	 * This is the default constructor
	 */
	public MainWindow() {
		super();
		// This must run in the constructor, because setTask and the selection handler use fields
		// that only initialize fills.
		initialize();
	}

	/**
	 * This method initializes this
	 *
	 * @return void
	 */
	private void initialize() {
        this.setTitle(productPrompt);
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.setContentPane(getJContentPane());
        this.setJMenuBar(getMbMain());
        this.setSize(new Dimension(800, 600));
        // taskProgress already exists here because getJContentPane built it through the toolbar;
        // calling this before setContentPane would hit a null field.
        taskProgress.setIndeterminate(false);
	}

	/**
	 * This method initializes mbMain
	 *
	 * @return javax.swing.JMenuBar
	 */
	private JMenuBar getMbMain() {
		// Each getter in this class follows the same pattern: build the component on the first
		// call, store it in its field and return the cached one afterwards.
		if (mbMain == null) {
			mbMain = new JMenuBar();
			mbMain.setPreferredSize(new Dimension(273, 21));
			mbMain.add(getMTaskAction());
			mbMain.add(getMHelp());
		}
		return mbMain;
	}

	/**
	 * This method initializes mTaskAction
	 *
	 * @return javax.swing.JMenu
	 */
	private JMenu getMTaskAction() {
		if (mTaskAction == null) {
			mTaskAction = new JMenu();
			mTaskAction.setText("任务操作");
			mTaskAction.setFont(new Font("宋体", Font.PLAIN, 12));
			mTaskAction.add(getMiRunTask());
			mTaskAction.add(getMiExcuteUnit());
			mTaskAction.add(getJJToolBarBar());
		}
		return mTaskAction;
	}

	/**
	 * This method initializes mHelp
	 *
	 * @return javax.swing.JMenu
	 */
	private JMenu getMHelp() {
		if (mHelp == null) {
			mHelp = new JMenu();
			mHelp.setText("帮助");
			mHelp.setFont(new Font("宋体", Font.PLAIN, 12));
			mHelp.add(getMiAbout());
		}
		return mHelp;
	}

	/**
	 * This method initializes miRunTask
	 *
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getMiRunTask() {
		if (miRunTask == null) {
			miRunTask = new JMenuItem();
			miRunTask.setAction(getRunTaskAction());
			// setText after setAction replaces the label the action supplied.
			miRunTask.setText("自动运行任务");
			miRunTask.setActionCommand("自动运行任务");
			miRunTask.setFont(new Font("宋体", Font.PLAIN, 12));
		}
		return miRunTask;
	}

	/**
	 * This method initializes miExcuteUnit
	 *
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getMiExcuteUnit() {
		if (miExcuteUnit == null) {
			miExcuteUnit = new JMenuItem();
			miExcuteUnit.setActionCommand("手工执行特定单元");
			miExcuteUnit.setAction(getExecuteUnitAction());
			miExcuteUnit.setText("手工执行特定单元");
			miExcuteUnit.setFont(new Font("宋体", Font.PLAIN, 12));
		}
		return miExcuteUnit;
	}

	/**
	 * This method initializes jContentPane
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			// Adding the centre pane first builds the console, so output is redirected before the
			// toolbar and tree are created.
			jContentPane.add(getCenterPane(), BorderLayout.CENTER);
			jContentPane.add(getToolBar(), BorderLayout.NORTH);
			jContentPane.add(getTaskPane(), BorderLayout.WEST);
		}
		return jContentPane;
	}

	/**
	 * This method initializes console and redirects System.out and System.err to it
	 *
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getConsole() {
		if (console == null) {
			console = new JTextArea();
			console.setEditable(false);
			// Each written byte range is appended as text, and the selection is moved to the start
			// of the last line so the view follows new output.
			PrintStream consoleStream = new PrintStream(new OutputStream() {
				public void write(int b){}
				public void write(byte b[], int off, int len){
					console.append(new String(b, off, len));
					int pos = 0;
					try {
						// If the offset lookup throws, the caret goes to position 0.
						pos = console.getLineStartOffset(console.getLineCount()-1);
					} catch (BadLocationException e) {
						pos = 0;
					}
					console.select(pos, pos);
				}
			});
			// Both streams are replaced for the whole process, so any later output, from this
			// window or elsewhere, lands in this text area.
			System.setErr(consoleStream);
			System.setOut(consoleStream);
			System.out.println("SYSTEM CONSOLE REDIRECT TO HERE...\n");
		}
		return console;
	}

	/**
	 * This method initializes consolePane
	 *
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getConsolePane() {
		if (consolePane == null) {
			consolePane = new JScrollPane();
			consolePane.setViewportView(getConsole());
		}
		return consolePane;
	}

	/**
	 * This method initializes taskPane
	 *
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getTaskPane() {
		if (taskPane == null) {
			taskPane = new JScrollPane();
			taskPane.setViewportView(getTaskTree());
		}
		return taskPane;
	}

	/**
	 * This method initializes taskTree
	 *
	 * @return javax.swing.JTree
	 */
	private JTree getTaskTree() {
		if (taskTree == null) {
			// setTask reuses this placeholder root, replacing its user object and children rather
			// than the model.
			taskTree = new JTree(new DefaultMutableTreeNode("No Task Define"));
			taskTree.setPreferredSize(new Dimension(200, 72));
			taskTree.setBounds(new Rectangle(0, 41, 200, 549));
			taskTree.addTreeSelectionListener(new TreeSelectionListener(){
				public void valueChanged(TreeSelectionEvent e) {
					// The new lead path is null when the selection is cleared.
					TreePath p = e.getNewLeadSelectionPath();
					taskObjectSelectChanged(p);
				}
			});
		}
		return taskTree;
	}

	/**
	 * 任务对象选中
	 */
	private void taskObjectSelectChanged(TreePath p){
		// Names stay null unless a unit node is chosen, so selecting the root, a target or nothing
		// clears the ExecuteUnitAction selection.
		String tName = null;
		String uName = null;
		// With no path the table keeps showing the last object.
		if(p != null){
			// The user object path mirrors tree depth: one entry for the task root, two for a
			// target, three for a unit, each a Property whose key is the object name from
			// getNodeData. Example: picking a unit gives [task, target, unit], and keys 1 and 2
			// look up task.getTarget(tName).getUnit(uName).
			Object[] objs = ((DefaultMutableTreeNode)p.getLastPathComponent()).getUserObjectPath();
			if(objs.length == 3){
				tName = ((Property)objs[1]).getKey().toString();
				uName = ((Property)objs[2]).getKey().toString();
				taskPropertyTableModel.setTaskObject(task.getTarget(tName).getUnit(uName));
			}else if(objs.length == 2){
				taskPropertyTableModel.setTaskObject(task.getTarget(((Property)objs[1]).getKey().toString()));
			}else if(objs.length == 1){
				taskPropertyTableModel.setTaskObject(task);
			}
		}
		executeUnitAction.setTarget(tName);
		executeUnitAction.setUnit(uName);
	}

	/**
	 * @return the task
	 */
	public Task getTask() {
		return task;
	}

	/**
	 * @param task the task to set
	 */
	public void setTask(Task task) {
		this.task = task;
		// task must not be null, since getDescribe is called on it at once; the title becomes
		// productPrompt, then " - ", then the task description.
		setTitle(new StringBuffer().append(productPrompt).append(" - ").append(task.getDescribe()).toString());
		// 设置任务树
		DefaultMutableTreeNode root = ((DefaultMutableTreeNode)taskTree.getModel().getRoot());
		// Old children are removed so that calling setTask again replaces the tree instead of
		// adding to it.
		root.removeAllChildren();
		root.setUserObject(getNodeData(task));
		Target t[] = task.getTargets();
		TreePath openPath = null;
		for(int i=0; i<t.length; i++){
			DefaultMutableTreeNode tNode = new DefaultMutableTreeNode(getNodeData(t[i]));
			root.add(tNode);
			// Only the first target's path is kept, so that target is the node expanded after
			// reload.
			if(i==0)openPath = new TreePath(new DefaultMutableTreeNode[]{root, tNode});
			ExecuteUnit[] u = t[i].getUnits();
			for (int j = 0; j < u.length; j++) {
				// displayInGUI defaults to true; units that set it false are left out of the tree
				// but stay in the task.
				if(u[j].getProperty("displayInGUI", true))
					tNode.add(new DefaultMutableTreeNode(getNodeData(u[j])));
			}
		}
		((DefaultTreeModel)taskTree.getModel()).reload();
		// The model is reloaded first because the nodes were changed directly without model
		// events; only after that can the first target be expanded.
		if(openPath != null)
			taskTree.expandPath(openPath);
		// 设置相关Action
		runTaskAction.setTask(task);
		// The actions use this task when run, while the tree selection separately supplies
		// executeUnitAction's target and unit.
		executeUnitAction.setTask(task);
	}

	/**
	 * 由任务对象生成树节点的userObject
	 * @param o TaskObject
	 * @return Property
	 */
	private Property getNodeData(TaskObject o){
		// The key is the object's name, which taskObjectSelectChanged later uses to look up
		// targets and units; the value is its description.
		Property p = new Property(o.getName(), o.getDescribe());
		return p.setDisplayFormat((byte) 1);
	}
	/**
	 * This method initializes jJToolBarBar
	 *
	 * @return javax.swing.JToolBar
	 */
	private JToolBar getJJToolBarBar() {
		if (jJToolBarBar == null) {
			jJToolBarBar = new JToolBar();
		}
		return jJToolBarBar;
	}

	/**
	 * This method initializes toolBar
	 *
	 * @return javax.swing.JToolBar
	 */
	private JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new JToolBar();
			toolBar.setBorder(LineBorder.createGrayLineBorder());
			toolBar.setPreferredSize(new Dimension(234, 40));
			toolBar.add(getBtnRunTask());
			toolBar.add(getBtnExecuteUnit());
			// The progress bar sits between two fixed 40-by-40 separators after the two buttons.
			toolBar.addSeparator();
			toolBar.addSeparator( new Dimension( 40, 40 ) );
			toolBar.add(getTaskProgress());
			toolBar.addSeparator( new Dimension( 40, 40 ) );
		}
		return toolBar;
	}

	/**
	 * This method initializes btnRunTask
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getBtnRunTask() {
		if (btnRunTask == null) {
			btnRunTask = new JButton();
			btnRunTask.setFont(new Font("宋体", Font.PLAIN, 12));
			btnRunTask.setAction(getRunTaskAction());
			btnRunTask.setText("自动运行任务");
		}
		return btnRunTask;
	}

	/**
	 * This method initializes runTaskAction
	 *
	 * @return AutoRunAction
	 */
	private AutoRunAction getRunTaskAction() {
		if (runTaskAction == null) {
			runTaskAction = new AutoRunAction();
			// Both actions receive this same progress bar, created here if it does not exist yet.
			runTaskAction.setProgressBar(getTaskProgress());
		}
		return runTaskAction;
	}

	/**
	 * This method initializes executeUnitAction
	 *
	 * @return ExecuteUnitAction
	 */
	private ExecuteUnitAction getExecuteUnitAction() {
		if (executeUnitAction == null) {
			executeUnitAction = new ExecuteUnitAction();
			executeUnitAction.setProgressBar(getTaskProgress());
		}
		return executeUnitAction;
	}

	/**
	 * This method initializes btnExecuteUnit
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getBtnExecuteUnit() {
		if (btnExecuteUnit == null) {
			btnExecuteUnit = new JButton();
			btnExecuteUnit.setFont(new Font("宋体", Font.PLAIN, 12));
			btnExecuteUnit.setAction(getExecuteUnitAction());
			btnExecuteUnit.setText("手工执行特定单元");
		}
		return btnExecuteUnit;
	}

	/**
	 * This method initializes aboutAction
	 *
	 * @return AboutAction
	 */
	private AboutAction getAboutAction() {
		if (aboutAction == null) {
			aboutAction = new AboutAction();
			// The About dialog shows this window's versioned productPrompt instead of the action's
			// default text.
			aboutAction.setProductPrompt(productPrompt);
		}
		return aboutAction;
	}

	/**
	 * This method initializes centerPane
	 *
	 * @return javax.swing.JSplitPane
	 */
	private JSplitPane getCenterPane() {
		if (centerPane == null) {
			centerPane = new JSplitPane();
			centerPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			centerPane.setDividerSize(6);
			// Property table on top, console below, divider 120 pixels from the top and redrawn
			// while it is dragged.
			centerPane.setDividerLocation(120);
			centerPane.setContinuousLayout(true);
			centerPane.setTopComponent(getTaskPropertyPane());
			centerPane.setBottomComponent(getConsolePane());
		}
		return centerPane;
	}

	/**
	 * This method initializes taskPropertyPane
	 *
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getTaskPropertyPane() {
		if (taskPropertyPane == null) {
			taskPropertyPane = new JScrollPane();
			taskPropertyPane.setViewportView(getTaskPropertyTable());
		}
		return taskPropertyPane;
	}

	/**
	 * This method initializes taskPropertyTable
	 *
	 * @return javax.swing.JTable
	 */
	private JTable getTaskPropertyTable() {
		if (taskPropertyTable == null) {
			taskPropertyTable = new JTable();
			// The model must be set before the columns are read, because it defines the two
			// columns reached by indexes 0 and 1.
			taskPropertyTable.setModel(getTaskPropertyTableModel());
			TableColumnModel clm = taskPropertyTable.getColumnModel();
			TableColumn cl = clm.getColumn(0);
			// Header values set here override the model's default column names.
			cl.setHeaderValue("属性名称");
			// The name column is capped at 200 pixels; the value column takes the remaining width.
			cl.setMaxWidth(200);
			cl.setPreferredWidth(200);
			cl = clm.getColumn(1);
			cl.setHeaderValue("属性值");
		}
		return taskPropertyTable;
	}

	/**
	 * This method initializes taskPropertyTableModel
	 *
	 * @return com.velvora.app.datax.gci.ui.TaskPropertyTableModel
	 */
	private TaskPropertyTableModel getTaskPropertyTableModel() {
		if (taskPropertyTableModel == null) {
			taskPropertyTableModel = new TaskPropertyTableModel();
		}
		return taskPropertyTableModel;
	}

	/**
	 * This method initializes miAbout
	 *
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getMiAbout() {
		if (miAbout == null) {
			miAbout = new JMenuItem();
			miAbout.setFont(new Font("宋体", Font.PLAIN, 12));
			miAbout.setAction(getAboutAction());
			miAbout.setText("关于...");
		}
		return miAbout;
	}

	/**
	 * This method initializes taskProgress
	 *
	 * @return javax.swing.JProgressBar
	 */
	private JProgressBar getTaskProgress() {
		if (taskProgress == null) {
			taskProgress = new JProgressBar();
			taskProgress.setSize(new Dimension(200, 14));
		}
		return taskProgress;
	}
}
