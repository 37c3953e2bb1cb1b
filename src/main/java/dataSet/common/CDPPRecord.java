package dataSet.common;

import common.exceptions.CDPPException;
import common.exceptions.CDPPNotFoundException;

import dataSet.common.exceptions.CDPPDateException;
import dataSet.enums.CDPPFileTypeEnum;
import dataSet.file.CDPPGroupInfo;
import dataSet.file.CDPPParamInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import metaData.CDPPConstantItem;
import metaData.CDPPMetaDataManager;
import metaData.exceptions.control.CDPPDimensionVariableException;

/**
 * Une instance de cette classe stocke les valeurs de chaque paramètre pour un enregistrement de DATASET.<br>
 * Les valeurs sont décodées à la demande à partir de la ligne texte de l'enregistrement.
 */
public class CDPPRecord {
	/**
	 * Référence sur le gestionnaire de meta-données
	 */
	private CDPPMetaDataManager mdm;

	/**
	 * Conteneur de la liste des paramètres contenus dans cet enregistrement
	 * Il est chargé par la méthode decodeLine
	 */
	private ArrayList<CDPPParam> params;
	
	/**
	 * Tableau des constantes déjà retournées
	 */
	private CDPPParam[] constantes;
	/**
	 * Contient le texte de l'enregistrement
	 */
	private String lineAscii;
	/**
	 * Seul constructeur possible de cette classe pour être sûr qu'une instance de cette classe est bien associée 
	 * à une instance de CDPPMetaDataManager
	 * @param metaDataManager Le gestionnaire de méta-données associé
	 */
	public CDPPRecord(CDPPMetaDataManager metaDataManager) throws CDPPException {
		
		if (metaDataManager == null)
			throw new CDPPException("error.CDPP.ParameterMissing", "metadata manager");
		else
			this.mdm = metaDataManager;
	}
	/**
	 * Retourne la liste des objets paramètres de cet enregistrement
	 */
	public final List<CDPPParam> getParameters() throws CDPPException {
		// Returns the internal list itself, so changes made by the caller affect this record.
		decodeLine();
		return params;
	}
	/**
	 * Retourne le tableau des valeurs de constantes  
	 */
	public final CDPPParam[] getConstantes() {
		// Null until getConstant has been called once. Slots stay null for constants that were
		// never requested.
		return constantes;
	}
	/**
	 * Ajoute le paramètre à la liste des paramètres de l'enregistrement courant
	 * Appelé par la méthode decodeLineASCII pour ajouter les paramètres
	 * à chaque enregistrement décodé
	 * @param parameter le paramètre décodé à ajouter
	 */
	public final void addParameter(CDPPParam parameter) {
		// The list is created on first use, sized from the number of parameters in the metadata.
		if (params == null)
			params = new ArrayList<CDPPParam>(mdm.getParamInfoNbParams());
		params.add(parameter);
	}
	/**
	 * Ajoute un paramètre à une position donnée dans la liste des paramètres de l'enregistrement courant 
	 * @param position la position de ce paramètre dans la liste des paramètres de l'enregistrement
	 * (si elle dépasse la taille de la liste, le paramètre est ajouté en fin de liste)
	 * @param parameter le paramètre décodé à ajouter
	 */
	public final void addParameter(int position, CDPPParam parameter) {
		if (params == null)
			params = new ArrayList<CDPPParam>(mdm.getParamInfoNbParams());
		try {
		// ArrayList.add throws for a position past the size or below zero. In both cases the
		// parameter is appended instead.
		params.add(position, parameter);
		// on passe en ajout si la position dépasse
		} catch (IndexOutOfBoundsException e) {
			params.add(parameter);
		}
	}

	/**
	 * 
	 * @param index index du paramètre dans la liste des paramètres de la meta-données
	 * @return le parametre 
	 * @throws CDPPException
	 */
	public final CDPPParam getParameter(int index) throws CDPPException {
		return getParameter(index, 1);
	}

	/**
	 * Returns one parameter for a given repetition of its group. For a group that does not repeat,
	 * the repetition number is ignored. A repetition above the group's repeat count raises
	 * CDPPException.
	 */
	public final CDPPParam getParameter(int index, int repeat) throws CDPPException {
		
		// Remplir la liste des parametres si elle n'est pas encore remplie,
		// s'il reste des donnéees non encore décodées.
		decodeLine();
		
		CDPPParamInfo paramInfo = mdm.getParamInfoParameter(index);
		
		int groupRepeat = paramInfo.getGroupInfo().getRepeat();
		
		// si le groupe dans lequel se trouve le parametre ne se repete pas,
		// on a besoin pas de préciser l'index de répétition
		if (groupRepeat == 1)
			repeat = 1;
		
		// si l'index de répétition dépasse la répétition du groupe associé,
		// on lance une exception
		if (repeat > groupRepeat)
			throw new CDPPException("error.CDPPIndexOutOfBoundsGroup", paramInfo.getGroupInfo().getId() + "." + paramInfo.getId() + "(" + repeat+")");
		
		// récupérer l'index dans le tableaux params, correspondant au parametres recherché.
		int offset = mdm.getParamInfoOffset(index);
		// Parameters of a repeated group are stored one repetition after another, and repeat
		// counts from 1. For example, a base offset of 5, a group of 3 parameters and repeat 2
		// give index 8.
		offset += (repeat - 1) * paramInfo.getGroupInfo().getNbParams();
		
		return params.get(offset);
	}
	/**
	 * @param id Identificateur du paramètre dont il faut donner les valeurs
	 * @return le parametre dont l'ID est passé en parametre.
	 * @throws CDPPException
	 */
	public final CDPPParam getParameter(String id) throws CDPPException
	{
		return getParameter(mdm.getParamIndex(id), 1);
	}
	/**
	 * @param id Identificateur du paramètre dont il faut donner les valeurs
	 * @return le parametre dont l'ID est passé en parametre.
	 * @throws CDPPException
	 */
	public final CDPPParam getParameter(String id, int repeat) throws CDPPException
	{
		return getParameter(mdm.getParamIndex(id), repeat);
	}
	/**
	 * Retourne l'ensemble des parametres du groupe dont l'index est passé en parametre.
	 * @param index index du groupe dont il faut donner les parametres
	 * @param groupParamNb numéro de répétition du groupe recherché
	 * (0 pour obtenir tous les parametres du groupe)
	 * @return Liste de parametres dans le même groupe.
	 * @throws CDPPException
	 */
	public final List<CDPPParam> getParametersGroup(int index,int groupParamNb) throws CDPPException
	{
		decodeLine();
		
		CDPPGroupInfo groupInfo = mdm.getGroupInfo(index);
		List<CDPPParam> rParamsGroup = null;
		int start = 0;
		int end = 0;
		
		// retrouver les indexes correspondants aux bornes du groupe dans la liste des parametres.
		if (groupParamNb == 0) {
			// on récupére tous les parametres du groupe.
			start = groupInfo.getOffset();
			end = start + groupInfo.getNbRealParams();
		} else {
			// on récupére les parametres du n-ème sous groupe.
			start = groupInfo.getOffset() + groupInfo.getNbParams() * (groupParamNb - 1);
			// With groupParamNb 0 the range covers getNbRealParams entries from the group offset.
			// Otherwise it covers one repetition. For example, offset 4, 3 parameters and
			// repetition 2 give entries 7 to 9.
			end = start + groupInfo.getNbParams();
		}
		// construire le tableau des parametres appartenant au (sous)groupe.
				rParamsGroup = params.subList(start, end);
		// subList returns a view backed by params, not a copy. Structural changes to params
		// afterwards make this list unusable.
		return rParamsGroup;
		
	}
	
	/**
	 * Retourne l'ensemble des parametres du groupe dont l'index est passé en parametre.
	 * @param index index du groupe dont il faut donner les parametres
	 * @return Liste de parametres dans le même groupe.
	 * @throws CDPPException
	 */
	public final List<CDPPParam> getParametersGroup(int index) throws CDPPException
	{
		return getParametersGroup(index,0);
	}
	/**
	 * Retourne l'ensemble des parametres dont l'identificateur du groupe est passé en paramètre.
	 * @param idGroup identificateur du groupe dont il faut donner les parametres
	 * @param groupParamNb numéro de répétition du groupe recherché (0 pour tout le groupe)
	 * @return Liste de parametres dans le même groupe.
	 * @throws CDPPException
	 */
	public final List<CDPPParam> getParametersGroup(String idGroup,int groupParamNb) throws CDPPException
	{
		return getParametersGroup(mdm.getGroupIndex(idGroup),groupParamNb);
	}
	/**
	 * Retourne l'ensemble des parametres dont l'identificateur du groupe est passé en paramètre.
	 * @param idGroup identificateur du groupe dont il faut donner les parametres
	 * @return Liste de parametres dans le même groupe.
	 * @throws CDPPException
	 */
	public final List<CDPPParam> getParametersGroup(String idGroup) throws CDPPException
	{
		return getParametersGroup(mdm.getGroupIndex(idGroup),0);
	}
	
	/**
	 * Retournee la constante dont l'index est passe en parametre.
	 * Conserve dans un tableau CDPPParam[] déclaré au niveau de la classe CDPPRecord.
	 * Chaque champ de ce tableau est rempli une seule fois en cas de demande de lecture.
	 * les valeurs suivantes sont demandées sont fournies à partir du champ correspondant.
	 * @param index index de la constante dont il faut donner la valeur
	 * @return valeur de la constante.
	 * @throws CDPPException
	 */
	public final CDPPParam getConstant(int index) throws CDPPException {
		
		// The cache is created on first use, with one slot per constant declared in the metadata.
		if (constantes == null)
			constantes = new CDPPParam[mdm.getParamInfoNbConstantes()];
		if (constantes[index] != null)
			return constantes[index];
		
		CDPPParamInfo constantInfo = mdm.getParamsInfo().get(index);
		
		if (!constantInfo.isConstant()) 
			throw new CDPPNotFoundException();

		// The date used to select the constant item is value 0 of the first parameter. Reading it
		// decodes the line if needed.
		CDPPStandardDate date = (CDPPStandardDate) (getParameter(0).getValue(0));
		String indexParam = "";

		// dans la liste des items on va rechercher celui qui correspond à la date de l'enregistrement
		Iterator<CDPPConstantItem> itItem = constantInfo.getItems().iterator();
		CDPPConstantItem item = null;
		boolean startGood = false;
		boolean stopGood = false;

		//Parcours des items de la constante
		while (itItem.hasNext()) {
			item = itItem.next();

			// on recherche l'item dans l'ensemble des items
			// qui correspondent à la même variable.
			if (constantInfo.getIndexedById() != null) {
				// on cherche la constante indexée par le paramètre
				indexParam = (String) getParameter(constantInfo.getIndexedById()).getValue(0);
				
				// When the constant is indexed by another parameter, only items whose id matches
				// that parameter's value, ignoring case, are considered.
				if (!item.getId().equalsIgnoreCase(indexParam) ) 
					continue;
			}
			// on applique le filtre par date pour rechercher l'item correspondant
			startGood = item.getStartDate() == null || date.compareTo(item.getStartDate()) >= 0;
			stopGood = item.getStopDate() == null || date.compareTo(item.getStopDate()) <= 0;
			if (startGood && stopGood)
				break;
		}

		// Both flags are true together only when the loop stopped on a matching item. An empty
		// item list, or no match, raises CDPPNotFoundException.
		if (startGood && stopGood) {
			CDPPParam param = new CDPPParam(constantInfo, item.getValues());
			ArrayList<Integer> dim = new ArrayList<Integer>(1);
			// A constant always gets a single dimension equal to the number of values in the item.
			dim.add(item.getValues().length);
			param.setDims(dim);
			// The result is cached, so later calls for this index return the same object without
			// searching again.
			constantes[index] = param; 
			return param;
		} else
			throw new CDPPNotFoundException(new CDPPException("error.CDPP.NotFoundItem", constantInfo.getId(), indexParam, date));
	}
	/**
	 * @param id Identificateur de la constante dont il faut donner la valeur
	 * @return valeur de la constante.
	 * @throws CDPPException
	 */
	public final CDPPParam getConstant(String id) throws CDPPException
	{
		int index = mdm.getParamInfoConstantIndex(id);
		return getConstant(index);
	}
	public final void setLine(String line) {
		// Does not reset params. A record that is already decoded keeps its old values after a new
		// line is set.
		lineAscii = line;
	}
	
	/**
	 * @param index index du paramètre dont il faut donner l'erreur minus.
	 * @return le tableau des valeurs d'erreurs minus pour un paramètre.
	 * @throws CDPPException
	 */
	public final Float[] getErrorMinus(int index) throws CDPPException {
		 
		CDPPParamInfo paramInfo = mdm.getParamInfoParameter(index);
		
		// Lookup order: values already held by the metadata, then the parameter or constant named
		// as the error, then a single 0.0.
		if (paramInfo.getErrorMinusValues() != null)
			return paramInfo.getErrorMinusValues();

		Float[] values = null;
		if (paramInfo.getErrorMinus() != null) {
			
			// From here on paramInfo describes the referenced parameter, not the one asked for.
			paramInfo = mdm.getParamInfo(paramInfo.getErrorMinus());
			CDPPParam param;
			if (paramInfo.isConstant())
				param = getConstant(paramInfo.getId());
			else
				param = getParameter(paramInfo.getId());
			
			int indVal =0;	
			values = new Float[param.getNbElts()];
				for (Object element : param.getValue()) {
					// Every value of the referenced parameter must be a Float, or the cast fails.
					values[indVal] = (Float)element;
				indVal ++;
				}
				return values;
			}
			
			// With nothing declared, the result is one zero value, never null.
			values = new Float[1];
			values[0] = 0.0f;
			return values;
	}
	/**
	 * @param id Identificateur du paramètre dont il faut donner l'erreur minus.
	 * @return le tableau des valeurs d'erreurs minus pour un paramètre.
	 * @throws CDPPException
	 */
	public final Float[] getErrorMinus(String id)throws CDPPException
	{
			int index = mdm.getParamInfoParamIndex(id);
			return getErrorMinus(index);
	
	}
	
	/**
	 * @param index index du paramètre dont il faut donner l'erreur plus.
	 * @return le tableau des valeurs d'erreurs plus pour un paramètre.
	 * @throws CDPPException
	 */
	public final Float[] getErrorPlus(int index) throws CDPPException {
		 
		// Same lookup order as getErrorMinus, using the error plus values.
		CDPPParamInfo paramInfo = mdm.getParamInfoParameter(index);
		
		if (paramInfo.getErrorPlusValues() != null)
			return paramInfo.getErrorPlusValues();

		Float[] values = null;
		if (paramInfo.getErrorPlus() != null) {
			
			paramInfo = mdm.getParamInfo(paramInfo.getErrorPlus());
			CDPPParam param;
			if (paramInfo.isConstant())
				param = getConstant(paramInfo.getId());
			else
				param = getParameter(paramInfo.getId());
			
			int indVal =0;	
			values = new Float[param.getNbElts()];
				for (Object element : param.getValue()) {
				values[indVal] = (Float)element;
				indVal ++;
				}
				return values;
			}
			
			values = new Float[1];
			values[0] = 0.0f;
			return values;
	}
	/**
	 * @param id Identificateur du paramètre dont il faut donner l'erreur plus.
	 * @return le tableau des valeurs d'erreurs plus pour un paramètre.
	 * @throws CDPPException
	 */
	public final Float[] getErrorPlus(String id)throws CDPPException
	{
			int index = mdm.getParamInfoParamIndex(id);
			return getErrorPlus(index);
	
	}
	
	/**
	 * @param index index du paramètre dont il faut donner l'delta minus.
	 * @return le tableau des valeurs d'delta minus pour un paramètre.
	 * @throws CDPPException
	 */
	public final Float[] getDeltaMinus(int index) throws CDPPException {
		 
		// Same lookup order as getErrorMinus, using the delta minus values.
		CDPPParamInfo paramInfo = mdm.getParamInfoParameter(index);
		
		if (paramInfo.getDeltaMinusValues() != null)
			return paramInfo.getDeltaMinusValues();

		Float[] values = null;
		if (paramInfo.getDeltaMinus() != null) {
			
			paramInfo = mdm.getParamInfo(paramInfo.getDeltaMinus());
			CDPPParam param;
			if (paramInfo.isConstant())
				param = getConstant(paramInfo.getId());
			else
				param = getParameter(paramInfo.getId());
			
			int indVal =0;	
			values = new Float[param.getNbElts()];
				for (Object element : param.getValue()) {
				values[indVal] = (Float)element;
				indVal ++;
				}
				return values;
			}
			
			values = new Float[1];
			values[0] = 0.0f;
			return values;
	}
	/**
	 * @param id Identificateur du paramètre dont il faut donner l'delta minus.
	 * @return le tableau des valeurs d'delta minus pour un paramètre.
	 * @throws CDPPException
	 */
	public final Float[] getDeltaMinus(String id)throws CDPPException
	{
			int index = mdm.getParamInfoParamIndex(id);
			return getDeltaMinus(index);
	
	}
	
	/**
	 * @param index index du paramètre dont il faut donner l'delta plus.
	 * @return le tableau des valeurs d'delta plus pour un paramètre.
	 * @throws CDPPException
	 */
	public final Float[] getDeltaPlus(int index) throws CDPPException {
		 
		// Same lookup order as getErrorMinus, using the delta plus values.
		CDPPParamInfo paramInfo = mdm.getParamInfoParameter(index);
		
		if (paramInfo.getDeltaPlusValues() != null)
			return paramInfo.getDeltaPlusValues();

		Float[] values = null;
		if (paramInfo.getDeltaPlus() != null) {
			
			paramInfo = mdm.getParamInfo(paramInfo.getDeltaPlus());
			CDPPParam param;
			if (paramInfo.isConstant())
				param = getConstant(paramInfo.getId());
			else
				param = getParameter(paramInfo.getId());
			
			int indVal =0;	
			values = new Float[param.getNbElts()];
				for (Object element : param.getValue()) {
				values[indVal] = (Float)element;
				indVal ++;
				}
				return values;
			}
			
			values = new Float[1];
			values[0] = 0.0f;
			return values;
	}
	/**
	 * @param id Identificateur du paramètre dont il faut donner l'delta plus.
	 * @return le tableau des valeurs d'delta plus pour un paramètre.
	 * @throws CDPPException
	 */
	public final Float[] getDeltaPlus(String id)throws CDPPException
	{
			int index = mdm.getParamInfoParamIndex(id);
			return getDeltaPlus(index);
	
	}
	
	/**
	 * Cette méthode décode la représentation texte de l'enregistrement de DATASET
	 * si la liste des paramètres n'est pas encore remplie.<br>
	 * Elle insère chaque paramètre décodé (suivant la méta-données qui lui correspond) 
	 * dans la liste des paramètres.<br>
	 * Seul le type de fichier ASCII est décodé.
	 */
	private void decodeLine() throws CDPPException {
		if (params == null)
			params = new ArrayList<CDPPParam>(mdm.getParamInfoNbParams());
		
		// A non-empty list counts as already decoded. Parameters added through addParameter before
		// the first read therefore stop the line from being decoded. A list that is still empty is
		// decoded again on the next call.
		if (params.size() != 0)
			return;
		
		// For other file types nothing is decoded here and the list stays empty.
		if (mdm.getFileType() == CDPPFileTypeEnum.ASCII)
			decodeLineASCII();
	}
	
	/**
	 * Cette méthode decode la ligne d'enregistrement depuis le format Ascii.
	 * @throws CDPPException
	 */
	private void decodeLineASCII() throws CDPPException 
	{
		// With no line set, params stays empty. A later params.get then throws
		// IndexOutOfBoundsException.
		if (lineAscii == null)
			return;
		CDPPParam lParam;
		CDPPParamInfo lParamInfo;
		CDPPGroupInfo groupInfo; // informations de groupe
		int lNbElements = 0;
		String token = null;
		
		// liste de données pour un enregistrement
		// on suppose qu'ils sont separés par un espace blanc
		String[] tokens = lineAscii.split("\\s{1,}");
		// One token cursor is shared by every group, repetition and parameter, so tokens must
		// appear in exactly this metadata order.
		int indToken = 0;
		// boucle for each de la liste des groupes
		for (Iterator<CDPPGroupInfo> itGroup = mdm.getGroupsInfo().iterator(); itGroup.hasNext(); ) {	
			// informations sur le groupe			
			groupInfo = itGroup.next();
			// on parcours chaque groupe autant de fois indiqué (repeat)
			// s'il y a un paramètre variable le nombre references 
			// sera lié à la valeur d'un autre paramètre <- mulitple
			int repeat = groupInfo.getRepeat();
			for (int indRepeat = 0; indRepeat < repeat; indRepeat++) {
				// pour chaque groupe, on parcours la liste des paramètres.
				List<CDPPParamInfo> paramsGroup = groupInfo.getParamsInfo();

				for (Iterator<CDPPParamInfo> itParamInfo = paramsGroup.iterator(); itParamInfo.hasNext(); ) {
					// informations sur le paramètre courant	
					lParamInfo = itParamInfo.next();
					// si le parametre contient des references multiples
					// on ne pourra pas creer lParam avec une taille fixe
					// multiple de l'enregistrement quie corresponde			
					try {
						// récupérer la taille par enregistrement lié au paramètre courant.
						lNbElements = lParamInfo.getNbElements();
						// on créé l'objet paramètre avec la taille calculé depuis les meta-données.
						lParam = new CDPPParam(lParamInfo, lNbElements);						
					} catch(CDPPDimensionVariableException e) {
						// le paramètre contient des dimensions dynamiques (multiple),
						// la taille de l'objet paramètres sera calculé dynamiquement
						// lorsque ce paramètre déclare soit une dimension liée le au nombre de données.
						lParam = new CDPPParam(lParamInfo);
						// on récupère le nombre d'éléments dans l'enregistrement, lié au paramètre courant à partir de la première
						// valeur de l'enregistrement, celle-ci est une donnée multiple de type entière.
						// le 'repeat', index de repetition de groupe permet de borner une dimension sur la base du nombre
						// de repetitions pour un groupe.
						lNbElements = lParamInfo.getNbElements(this,indRepeat+1,lParam);
					}
					
					// The variable-size branch passes this record to getNbElements. At that point
					// params holds only the parameters decoded before the current one.
					try {
						// on parcours le nombre d'éléments pour ce paramètre.
						token = null;
						// Converts the element count into the exclusive end index in tokens. For
						// example, with indToken at 4 and 3 elements, tokens 4, 5 and 6 are read
						// and indToken ends at 7 for the next parameter.
						lNbElements +=  indToken;
						for (; indToken < lNbElements; indToken++) {
							// récupérer la donnée courante correspondante
							token = tokens[indToken];
							// à partir du type de valeur déclaré par le paramètre, récupérer la valeur correspondante.
							switch (lParamInfo.valueType) {
							case CHAR:
								// cas particulier des chaines de caractères
								// on peut trouver le cas de données délimitées par des chaines de caractères
								// et en même temps qui peut contenir l'espace comme partie intégrante de la chaine.
								// dans ce cas on va accumuler les éléments courants jusqu'à trouver les données valides.
								// les éléments ainsi récupérés ne sont pas valides, il faut les regrouper (avec le séparateur donc on a enlevé)
								String lStringValue = token;
								// accumuler la chaine de données avec tous les espaces blancs et jusqu'à être complet (en trouvant les 2 quotes).							
								int lFirstQuote = lStringValue.indexOf(0x22); // quote " 
								int lLastQuote = lStringValue.lastIndexOf(0x22); // quote "								
								// A token that does not hold two separate quotes is joined with
								// the following tokens by a single space until it does. For
								// example, the tokens "a and b" give a b. A token with no quote at
								// all also starts this joining, since both searches return -1.
								// Each joined token advances indToken and the end index with it,
								// so one string element can use several tokens. Running past the
								// last token ends in CDPPNoSuchElement.
								while (lFirstQuote == lLastQuote) {
									lStringValue += " ";
									// Runs of whitespace inside a quoted string come back as one
									// space, because the split already removed them.
									lStringValue += tokens[++indToken];
									lNbElements++;
									lFirstQuote = lStringValue.indexOf(0x22); // quote " 
									lLastQuote = lStringValue.lastIndexOf(0x22); // quote "
								}						
								// enlever les quotes autour les chaines de caractères.
								lStringValue = lStringValue.substring(lFirstQuote + 1, lLastQuote);
								lParam.addValue(lStringValue);
								break;
							case DOUBLE:
								lParam.addValue(new Double(token));
								break;
							case FLOAT:
								lParam.addValue(new Float(token));
								break;
							case INT_8:
								// Byte, Short, Integer and Long reject values outside their range
								// with NumberFormatException, which is reported as invalid values.
								lParam.addValue(new Byte(token));
								break;
							case INT_16:
								lParam.addValue(new Short(token));
								break;
							case INT_32:
								lParam.addValue(new Integer(token));
								break;
							case INT_64:
								lParam.addValue(new Long(token)); 
								break;
							case ISO_TIME:
							case JULIAN_TIME : 
								// dates au format ISO temps
								CDPPStandardDate lJulian = new CDPPStandardDate(token);
								// The value is added before its date type is checked. A mismatch
								// still aborts decoding of the whole line.
								lParam.addValue(lJulian);
								if (lJulian.getType() != lParamInfo.dateType)
								throw new CDPPDateException("error.CDPPTypeDate");
								break;							
							default:
								// An unhandled value type is reported as CDPPNoSuchElement through
								// the catch below.
								throw new NoSuchElementException();								
							} // fin switch
						} // fin for...each Object value
					} catch (NumberFormatException e) {
						throw new CDPPException("error.CDPPInvalidValues", lParamInfo.valueType, "[" + lParamInfo.getId() + "(" + lParamInfo.getId() + ")] = " + token);
					} catch (ArrayIndexOutOfBoundsException e) {
						// c'est une erreur interne lorsque le décodage s'est mal passé.
						// soit les informations de meta-données ne correspond pas avec le décodage
						// ou il existe une erreur de lecture depuis le fichier.
						throw new CDPPException("error.CDPPNoSuchElement", lParamInfo.getId());
					} catch (NoSuchElementException e) {
						throw new CDPPException("error.CDPPNoSuchElement", lParamInfo.getId());
					}
					// ajouter le parametre courant au tableau des parametres.
					addParameter(lParam);		
				} // fin for.each Iterator<CDPPParamInfo> itParamsInfo
			} // fin répétition groupe

		} // fin for.each Iterator<CDPPGroupInfo> itGroup
	}
	
	/**
	 * Cet opérateur permet de comparer le contenu d'un enregistrement avec le contenu d'un
	 * autre enregistrement.<br>
	 * @param pRecord une instance de la classe CDPPRecord contenant les valeurs des paramètres
	 * @return true si :
	 * <ul>
	 * <li>pRecord contient des paramètres</li>
	 * <li>pRecord et this contiennent le même nombre de paramètres</li>
	 * <li>enfin le contenu des paramètres sont équivalent</li>
	 * </ul>
	 */
	public final boolean equals(CDPPRecord pRecord) {
		// This overloads equals(Object) rather than overriding it, so collections that call
		// equals(Object) do not use it.
		if (pRecord == this)
			return true;
		
		// Does not decode either record. A record that was never read compares unequal to any
		// other record except itself.
		if ((params == null) || (pRecord.params == null))
			return false;
		
		try {
			if (params.size() != pRecord.params.size())
				return false;
		
			boolean lIsEqual = true;
			for (int lIndex = 0; lIndex < params.size(); lIndex++)
				if (!params.get(lIndex).equals(pRecord.params.get(lIndex))) {
					lIsEqual = false;
					break;
				}
			return lIsEqual;
		} catch (CDPPDateException e) {
			// un des objets paramètres stocke une date invalide
			return false;
		}
	}
	
	/**
	 * Ce méthode produit une représentation textuelle du contenu d'un enregistrement de DATASET.<br>
	 * saut de ligne après chaque paramètre
	 */
	@Override
	public String toString() {
		// Null before any decoding. An empty string when decoding produced no parameters.
		if (params == null)
			return null;
		
		StringBuilder lResult = new StringBuilder(1000);
		for (CDPPParam lParam : params)	{
		    lResult.append(lParam.toString()).append('\n');
		}
		return lResult.toString();
	}
}
