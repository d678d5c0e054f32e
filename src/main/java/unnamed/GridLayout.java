/*
 * Places children in a grid filled row by row, so child i goes to row i / columns and column i %
 * columns. Each column is as wide as its widest child and each row as tall as its tallest, unless
 * a FILL flag gives every cell an equal share of the space; spacing goes between tracks.
 * measureTracks collects minimum track sizes from preferred sizes, layout turns them into final
 * tracks and child bounds, and navigate maps directions to neighbouring indices. The four track
 * arrays are sized in addItem.
 */
package unnamed;

public final class GridLayout extends Container
  {
  private int[] columnWidths;
  private int[] rowHeights;
  private int columns;
  private int[] minColumnWidths;
  private int[] minRowHeights;
  private int spacing;

  /**
   * A column count of 1 stacks the children in a single column with the given gap between rows.
   */
  public static GridLayout withSpacing(int spacing)
    {
    GridLayout grid = new GridLayout(0, 1);
    grid.spacing = spacing;
    grid.invalidateLayout();
    return grid;
    }

  private GridLayout(int direction, int columns)
    {
    this.columns = columns;
    invalidateLayout();
    }

  /**
   * Sets the gap between the cells.
   */
  public final void setSpacing(int spacing)
    {
    this.spacing = spacing;
    invalidateLayout();
    }

  /**
   * 0 & direction is 0 for every input, so this returns false and navigate does no wrap-around.
   */
  private boolean wraps(int direction)
    {
    boolean ret;
    if((0 & direction)==0)
      {
      ret = false;
      }
    else
      {
      ret = true;
      }
    return ret;
    }

  /**
   * A fixed count is capped by the number of children: 3 columns with 2 children give 2. With
   * columns 0, every child sits in one row.
   */
  private int getColumnCount()
    {
    int itemCount;
    int ret;
    itemCount = getChildCount();
    if(columns!=0)
      {
      ret = columns;
      ret = Math.min(itemCount, ret);
      }
    else
      {
      ret = itemCount;
      }
    return ret;
    }

  /**
   * Rounds up: 7 children in 3 columns give (7 + 2) / 3 = 3 rows.
   */
  private int getRowCount()
    {
    int ret;
    if(columns!=0)
      {
      ret = (getChildCount() + columns - 1) / columns;
      }
    else
      {
      ret = 1;
      }
    return ret;
    }

  /**
   * In the worst case, one row or one column, a track array needs an entry per child. Each array
   * is therefore reallocated at twice the needed size when too short; the first child gives length
   * 2. Old values are dropped, and measureTracks and layout rebuild them.
   */
  public final boolean addItem(Widget child, int index)
    {
    int arraySize = getChildCount() + 1;
    if(columnWidths==null || columnWidths.length < arraySize)
      {
      columnWidths = new int[arraySize * 2];
      }

    if(rowHeights==null || rowHeights.length < arraySize)
      {
      rowHeights = new int[arraySize * 2];
      }
    if(minColumnWidths==null || minColumnWidths.length < arraySize)
      {
      minColumnWidths = new int[arraySize * 2];
      }

    if(minRowHeights==null || minRowHeights.length < arraySize)
      {
      minRowHeights = new int[arraySize * 2];
      }
    return super.addItem(child, index);
    }

  /**
   * Directions 1 to 4 move the row up or down and the column left or right; any other direction, a
   * move off the grid, an empty cell or no change returns -1. Example: with 3 columns and 5
   * children, from 4, up gives 1 and right gives 5, which is past the last child, so -1.
   */
  public final int navigate(int dir, int from)
    {

    int totalRows = getRowCount();
    int totalColumns = getColumnCount();
    int currentRow = (from / totalColumns);
    int currentColumn = (from % totalColumns);
    switch(dir)
      {
      case 1:
        {
        currentRow--;
        break;
        }
      case 2:
        {
        currentRow++;
        break;
        }
      case 3:
        {
        currentColumn--;
        break;
        }
      case 4:
        {
        currentColumn++;
        break;
        }
      default:
        {
        return -1;
        }
      }
    if(wraps(1))
      {
      currentRow = (currentRow + totalRows) % totalRows;
      }
    if(wraps(2))
      {
      currentColumn = (currentColumn + totalColumns) % totalColumns;
      }
    if((0 <= currentRow) && (currentRow < totalRows) && (0 <= currentColumn) && (currentColumn < totalColumns))
      {
      int proposedToPlace;
      proposedToPlace = currentRow * totalColumns + currentColumn;
      if(proposedToPlace < getChildCount())
        {
        if(proposedToPlace!=from)
          {
          return proposedToPlace;
          }
        }
      }
    return -1;
    }

  /**
   * Keeps the largest preferred width per column and preferred height per row; the first
   * totalColumns and rowCount entries go through MailController.fill before the maxima.
   */
  private void measureTracks()
    {
    int itemCount = getChildCount();
    int rowCount = getRowCount();
    int totalColumns = getColumnCount();
    MailController.fill(minColumnWidths, 0, 0, totalColumns);
    MailController.fill(minRowHeights, 0, 0, rowCount);
    for(int index = 0; index < itemCount; ++index)
      {
      Widget child = getChild(index);
      int currentRow = (index / totalColumns);
      int column = index % totalColumns;
      minColumnWidths[column] = Math.max(minColumnWidths[column], child.getPreferredWidth());
      minRowHeights[currentRow] = Math.max(minRowHeights[currentRow], child.getPreferredHeight());
      }
    return;
    }

  /**
   * When not shown, it only takes the smaller of the offered and preferred size and places no
   * children.
   */
  public final void layout(int w, int h)
    {
    if(isShown() == false)
      {
      setSize(Math.min(w, getPreferredWidth()), Math.min(h, getPreferredHeight()));
      }
    else
      {
      int itemCount = getChildCount();
      int totalColumns = getColumnCount();
      int rowCount = getRowCount();
      // Equal share per track after the gaps: w 100, 3 columns and spacing 5 give (100 - 10) / 3 =
      // 30.
      int availableWidth = (w - (totalColumns - 1) * spacing) / totalColumns;
      int availableHeight = (h - (rowCount - 1) * spacing) / rowCount;
      boolean strictWidth = hasFlag(FILL_WIDTH);
      boolean strictHeight = hasFlag(FILL_HEIGHT);
      measureTracks();
      MailController.fill(columnWidths, 0, 0, totalColumns);
      MailController.fill(rowHeights, 0, 0, rowCount);
      for(int index = 0; index < itemCount; ++index)
        {
        Widget child = getChild(index);
        int currentRow = (index / totalColumns);
        int column = index % totalColumns;
        //measure without growing
        int cellWidth = strictWidth ? availableWidth : Math.min(
            availableWidth,
            minColumnWidths[column]);
        int cellHeight = strictHeight ? availableHeight : Math.min(
            availableHeight,
            minRowHeights[currentRow]);
        child.layout(cellWidth, cellHeight);
        //then shrink to the size actually taken
        if(!strictWidth)
          {
          // A child that took less than offered narrows its cell, while the max below keeps each
          // track as large as its largest cell.
          cellWidth = Math.min(cellWidth, child.width);
          }
        if(!strictHeight)
          {
          cellHeight = Math.min(cellHeight, child.height);
          }
        columnWidths[column] = Math.max(columnWidths[column], cellWidth);
        rowHeights[currentRow] = Math.max(rowHeights[currentRow], cellHeight);
        }
      // Runs after all track sizes are final: a cell starts after the earlier tracks plus one gap
      // each, and the child fills its whole cell.
      for(int index = 0; index < itemCount; ++index)
        {
        Widget child = getChild(index);
        //set layout
        int currentRow = (index / totalColumns);
        int column = index % totalColumns;
        int cellX = MailController.sum(columnWidths, 0, column);
        cellX += spacing * column;
        int cellY = MailController.sum(rowHeights, 0, currentRow);
        cellY += spacing * currentRow;
        child.setBounds(cellX, cellY, columnWidths[column], rowHeights[currentRow]);
        }
      setSize(MailController.sum(columnWidths, 0, totalColumns) + (totalColumns - 1) * spacing,
        MailController.sum(rowHeights, 0, rowCount) + (rowCount - 1) * spacing);
      }
    return;
    }

  /**
   * FILL_WIDTH gives Integer.MAX_VALUE, a hidden grid gives 0, and any MAX_VALUE column makes the
   * width unbounded. Otherwise it is columns plus gaps: 40 and 60 with spacing 5 give 105.
   */
  public final int getPreferredWidth()
    {
    int ret;
    if(hasFlag(FILL_WIDTH) == false)
      {
      if(isShown() != false)
        {
        measureTracks();
        for(int index = 0; index < minColumnWidths.length; index++)
          {
          int size = minColumnWidths[index];
          if(size==Integer.MAX_VALUE)
            {
            return Integer.MAX_VALUE;
            }
          }

        int currentColumns = getColumnCount();
        ret = MailController.sum(minColumnWidths, 0, currentColumns) + spacing * (currentColumns - 1);
        }
      else
        {
        ret = 0;
        }
      }
    else
      {
      ret = Integer.MAX_VALUE;
      }
    return ret;
    }

  /**
   * Same rules as getPreferredWidth, applied to rows and FILL_HEIGHT.
   */
  public final int getPreferredHeight()
    {
    int ret;
    if(hasFlag(FILL_HEIGHT) == false)
      {
      if(isShown() != false)
        {
        measureTracks();
        for(int index = 0; index < minRowHeights.length; index++)
          {
          int size = minRowHeights[index];
          if(size==Integer.MAX_VALUE)
            {
            return Integer.MAX_VALUE;
            }
          }

        int rowCount = getRowCount();
        ret = MailController.sum(minRowHeights, 0, rowCount) + spacing * (rowCount - 1);
        }
      else
        {
        ret = 0;
        }
      }
    else
      {
      ret = Integer.MAX_VALUE;
      }
    return ret;
    }
 }
