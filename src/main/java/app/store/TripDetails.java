/*
 * Mutable holder for one trip's cost, labels, code, note and nested flight, payment, passenger and
 * quote objects. Each field has a plain getter and setter with no validation.
 */
package app.store;

public class TripDetails
{
  public TripDetails()
  {

  }

  /**
   * Cost is a boxed Double with no default, so it stays null until set, and unboxing it unchecked
   * would throw.
   */
  public Double cost;
  public String title;
  public String code;
  /**
   * The nested objects start null as well, so callers should check them before reading their
   * contents.
   */
  public ChoiceList flight;
  public KeyValue payment;
  public LabeledValue passenger;
  public Classification quote;
  public String subtitle;
  public String note;

  public Double getCost()
  {
    return cost;
  }

  public String getTitle()
  {
    return title;
  }

  public String getCode()
  {
    return code;
  }

  public ChoiceList getFlight()
  {
    return flight;
  }

  public KeyValue getPayment()
  {
    return payment;
  }

  public LabeledValue getPassenger()
  {
    return passenger;
  }

  public Classification getQuote()
  {
    return quote;
  }

  public String getSubtitle()
  {
    return subtitle;
  }

  public String getNote()
  {
    return note;
  }

  public void setCost(Double cost)
  {
    this.cost = cost;
  }

  public void setCode(String code)
  {
    this.code = code;
  }

  public void setSubtitle(String subtitle)
  {
    this.subtitle = subtitle;
  }

  public void setNote(String note)
  {
    this.note = note;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public void setFlight(ChoiceList flight)
  {
    this.flight = flight;
  }

  public void setPayment(KeyValue payment)
  {
    this.payment = payment;
  }

  public void setPassenger(LabeledValue passenger)
  {
    this.passenger = passenger;
  }

  public void setQuote(Classification quote)
  {
    this.quote = quote;
  }
}
