/*
 * Maps each bean type constant to a fixed string bean name, giving callers a typed constant in
 * place of the raw name.
 */
package com.dorlera.exam.geck;

/**
 * Lists all possible bean types used in GECK
 * 
 * 
 */
public enum BeanType {
	AverageConstraint("averageConstraint"),
	ContentAreaConstraints("contentAreaConstraints"),
	ConstraintParser("constraintParser"), 
	ConstraintValidator("constraintValidator"),
	ContextQuery("contextQuery"),
	CountConstraint("countConstraint"),
	DensityCalculator("densityCalculator"),
	Filter("filter"),
	ItemPool("itemPool"),
	ItemPoolReaderFactory("itemPoolReaderFactory"),
	ItemSources("itemSources"),
	ItemValidator("itemValidator"),
	/**
	 * The constant name and the bean name differ here: MaximumOverlap yields "maximumFormOverlap",
	 * and MaximumOverlapFilter yields "maximumFormOverlapFilter".
	 */
	MaximumOverlap("maximumFormOverlap"), 
	MaximumOverlapFilter("maximumFormOverlapFilter"),
	PreviouslySeenItems("previouslySeenItems"),
	MessageQueue("messageQueue"),
	ParserMessageHandler("parserMessageHandler"),
	/**
	 * The names differ here too: PropertiesFileItemPoolReader yields "propertiesItemPoolReader",
	 * without the word "File".
	 */
	PropertiesFileItemPoolReader("propertiesItemPoolReader"),
	Random("random"),
	RawScoreStandardDeviationConstraint("rawScoreStandardDeviationConstraint"),
	RawTestScoreConstraint("rawTestScoreConstraint"),
	SelectionNumber("selectionNumber"), 
	StatisticalConstraints("statisticalConstraints"),
	StatisticalDensityCalculator("statisticalDensityCalculator"), 
	StatisticalRangeValidation("statisticalRangeValidation"),
	Selector("selector"), 
	SumConstraint("sumConstraint"), 
	TestInformationConstraint("testInformationConstraint"),
	TestReliabilityConstraint("testReliabilityConstraint"),
	ValidationContext("validationContext"),
	VarianceConstraint("varianceConstraint"),
	XMLItemPoolReader("xmlItemPoolReader");
	
	/**
	 * Final and set once by the constructor, so a constant's bean name never changes at run time.
	 */
	private final String beanName;
	
	private BeanType(final String beanName) { this.beanName = beanName; }

	/**
	 * Returns the string passed to the constructor, for example "xmlItemPoolReader" for
	 * XMLItemPoolReader.
	 */
	public String getBeanName() { return beanName; }
}
