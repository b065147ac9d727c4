package cn.telbenix.selectcalendar;

import java.util.Date;

/**
 * The interface Calendar cell decorator.
 */
public interface CalendarCellDecorator
{
  /**
   * Optionally decorate the given Calendar cell.
   *
   * @param cellView      the calendar cell to decorate
   * @param date          the date shown in the cell
   */
  void decorate(CalendarCellView cellView, Date date);
}
